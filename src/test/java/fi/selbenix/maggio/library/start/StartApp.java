package fi.selbenix.maggio.library.start;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start (README: "Start the app"): boots the Application of the manifest,
 * launches its launcher activity against the stub server, lets the main looper and background
 * work run, follows the activities it opens, then prints the visible texts view by view and saves
 * a screenshot. Steps (-Dstart.steps=tap:Text,wait:3) are done in order before the print.
 * It creates no project class itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  private static StubServer server;
  private Activity current;

  /** The server runs before the Application is created, which reads the server setting. */
  @BeforeClass
  public static void startServer() throws Exception {
    server = StartSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StartSupport.grantManifestPermissions(app);
    System.out.println("== application: " + app.getClass().getName() + ", stub server " + server.url());
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
    if (launchers.isEmpty()) {
      System.out.println("== the manifest declares no launcher activity yet");
      return;
    }
    open(Class.forName(launchers.get(0).activityInfo.name), launch);
    settle(Long.getLong("start.wait", 5));
    for (String step : System.getProperty("start.steps", "").split(",")) {
      if (step.isEmpty()) continue;
      String[] kv = step.split(":", 2);
      System.out.println("== step " + step);
      if (kv[0].equals("tap")) {
        View view = StartSupport.findByText(current.getWindow().getDecorView(), kv[1]);
        if (view == null) throw new AssertionError("nothing shows " + kv[1]);
        if (view.isClickable()) {
          view.performClick();
        } else {
          // As a finger does: down and up at the view's centre, through the window.
          int[] at = new int[2];
          view.getLocationInWindow(at);
          float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
          long t = SystemClock.uptimeMillis();
          View root = current.getWindow().getDecorView();
          root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
          root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        settle(3);
      } else if (kv[0].equals("pull")) {
        // A finger pulls the list down from the view showing the text and lets go past the refresh
        // threshold; the screen draws while the spinner settles and the list refreshes.
        View view = StartSupport.findByText(current.getWindow().getDecorView(), kv[1]);
        if (view == null) throw new AssertionError("nothing shows " + kv[1]);
        while (!(view instanceof androidx.swiperefreshlayout.widget.SwipeRefreshLayout)) view = (View) view.getParent();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout list = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) view;
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y = at[1] + 20;
        long t = SystemClock.uptimeMillis();
        View root = current.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 80, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y + 800, 0));
        System.out.println("== pull: " + (list.isRefreshing() ? "refreshing" : "not refreshing"));
        for (int frame = 0; frame < 20; frame++) {
          drawFrame(root);
          shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        settle(3);
        System.out.println("== pull: " + (list.isRefreshing() ? "still refreshing" : "refreshed"));
      } else if (kv[0].equals("back")) {
        current.onBackPressed();
        settle(2);
      } else if (kv[0].equals("type")) {
        // Types the text into the first text field and submits it, as the keyboard's action key does.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(List.of(current.getWindow().getDecorView()));
        while (!views.isEmpty() && !(views.peek() instanceof android.widget.EditText)) {
          View view = views.pop();
          if (view instanceof android.view.ViewGroup) {
            for (int i = ((android.view.ViewGroup) view).getChildCount() - 1; i >= 0; i--) views.push(((android.view.ViewGroup) view).getChildAt(i));
          }
        }
        if (views.isEmpty()) throw new AssertionError("no text field");
        android.widget.EditText field = (android.widget.EditText) views.peek();
        field.setText(kv[1]);
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        settle(3);
      } else if (kv[0].equals("wait")) {
        settle(Long.parseLong(kv[1]));
      } else if (kv[0].equals("token") || kv[0].equals("push")) {
        // Firebase's part: a new token, or a message with the given data (key=value;key=value),
        // handed to the manifest's messaging service.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        @SuppressWarnings("unchecked")
        FirebaseMessagingService service = Robolectric.buildService((Class<? extends FirebaseMessagingService>) Class.forName(name)).create().get();
        if (kv[0].equals("token")) {
          service.onNewToken(kv[1]);
        } else {
          Map<String, String> data = new HashMap<>();
          for (String pair : kv[1].split(";")) data.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
          service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
        }
        settle(3);
      } else if (kv[0].equals("notification")) {
        // The user taps the last notification shown.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        shown.get(shown.size() - 1).contentIntent.send();
        settle(3);
      } else if (kv[0].equals("link")) {
        // The system's part: a link (ACTION_VIEW) opens the manifest's activity that takes it.
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(kv[1])).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        open(Class.forName(app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name), view);
        settle(5);
      } else if (kv[0].equals("page")) {
        // The front web page (no JavaScript runs here): page:<link> follows a link of it (a path: relative to the page's URL), page:{json} posts the
        // page's message (';' for ','), as its buttons do; then prints the page it shows.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(List.of(current.getWindow().getDecorView()));
        android.webkit.WebView page = null;
        while (!views.isEmpty()) {
          View view = views.pop();
          if (view instanceof android.webkit.WebView && view.isShown()) page = (android.webkit.WebView) view;
          if (view instanceof android.view.ViewGroup) {
            for (int i = ((android.view.ViewGroup) view).getChildCount() - 1; i >= 0; i--) views.push(((android.view.ViewGroup) view).getChildAt(i));
          }
        }
        if (page == null) throw new AssertionError("no web page");
        if (kv[1].startsWith("{")) {
          Object bridge = shadowOf(page).getJavascriptInterface("RichieAndroidPaywallJSI");
          bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, kv[1].replace(';', ','));
        } else if (!kv[1].isEmpty()) {
          String url = kv[1].contains(":") ? kv[1] : shadowOf(page).getLastLoadedUrl() + kv[1];
          if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url)) page.loadUrl(url);
        }
        settle(3);
        // The page's title, and the context that the app last handed it (a javascript: URL).
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf(page).getLastLoadDataWithBaseURL();
        String context = shadowOf(page).getLastLoadedUrl();
        System.out.println("== page: " + (!page.isShown() ? "closed" : (data != null ? data.data.replaceAll("(?s).*<title>(.*?)</title>.*", "$1") : context)
            + (context != null && context.startsWith("javascript:") ? ", " + context.substring(11) : "")));
      } else if (kv[0].equals("dialog")) {
        // The dialog shown last: prints its views; dialog:Text taps its button showing that text.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no dialog shows");
        System.out.println("== dialog");
        StartSupport.print(dialog.getWindow().getDecorView(), "");
        if (kv.length > 1) {
          StartSupport.findByText(dialog.getWindow().getDecorView(), kv[1]).performClick();
          settle(2);
          System.out.println("== dialog " + (dialog.isShowing() ? "shows" : "closed"));
        }
      } else if (kv[0].equals("clock")) {
        // Moves the app's clock on by N ms and draws two frames, as the screen would: animations such as a tab's
        // page scroll (which the pager finishes as it draws) end before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(kv[1])));
        for (int frame = 0; frame < 2; frame++) drawFrame(current.getWindow().getDecorView());
        settle(1);
      } else if (kv[0].equals("scroll")) {
        // Scrolls every shown list that can go further down by its height, as a swipe up does.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(List.of(current.getWindow().getDecorView()));
        while (!views.isEmpty()) {
          View view = views.pop();
          if (view.isShown() && view.canScrollVertically(1)) view.scrollBy(0, view.getHeight());
          if (view instanceof android.view.ViewGroup) {
            for (int i = ((android.view.ViewGroup) view).getChildCount() - 1; i >= 0; i--) views.push(((android.view.ViewGroup) view).getChildAt(i));
          }
        }
        settle(1);
      } else if (kv[0].equals("toast")) {
        // The text of the last toast shown.
        System.out.println("== toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
      } else if (kv[0].equals("get")) {
        // What the stub server holds at a path (push registrations, bookmarks, events); get:/path|header asks with that
        // Authorization header (a user's lists).
        String[] path = kv[1].split("\\|", 2);
        java.net.URLConnection connection = new URL(server.url() + path[0]).openConnection();
        if (path.length > 1) connection.setRequestProperty("Authorization", path[1]);
        try (InputStream in = connection.getInputStream()) {
          System.out.println("== " + path[0] + ": " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
      }
    }
    for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
      System.out.println("== notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
    View root = current.getWindow().getDecorView();
    System.out.println("== screen of " + current.getClass().getName());
    StartSupport.print(root, "");
    File png = Paths.get(System.getProperty("project.root", "."), "app", "target", "start.png").toFile();
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("== screenshot: " + png);
  }

  private void open(Class<?> cls, Intent intent) {
    @SuppressWarnings("unchecked")
    ActivityController<? extends Activity> controller =
        Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
    current = controller.get();
    System.out.println("== opened " + cls.getName());
  }

  /**
   * Draws the window as the screen's frame does, at the app's clock: the view animations (a pull's
   * spinner) read the frame's time, which Robolectric's window, having no surface, never sets.
   */
  private static void drawFrame(View root) {
    org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
  }

  /** Runs the main looper and lets background work go on for the given seconds, following started activities. */
  private void settle(long seconds) throws Exception {
    long end = System.currentTimeMillis() + seconds * 1000;
    while (System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (next != null && next.getComponent() != null) {
        open(Class.forName(next.getComponent().getClassName()), next);
        end = Math.max(end, System.currentTimeMillis() + 2000);
      }
      Thread.sleep(50);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}

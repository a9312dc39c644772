package fi.selbenix.maggio.library.start;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import fi.selbenix.editions.EditionsHolder;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder;
import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.maggio.library.n3k.ConfigSelector;
import fi.selbenix.maggio.library.n3k.ConfigSelectorHolder;
import fi.selbenix.maggio.library.news.NewsSetup;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Supplier;
import org.junit.Assert;
import stubserver.StubServer;

/** What the start runner and the tests share: the stub server and reading the screen. */
public final class StartSupport {
  private StartSupport() {}

  /** Starts the stub server on the port of the app's server setting (a free one without it) and points the setting at it. */
  public static StubServer startServer() throws Exception {
    String setting = System.getProperty("fi.selbenix.server.url");
    int port = setting == null ? 0 : java.net.URI.create(setting).getPort();
    StubServer server = new StubServer(Paths.get(System.getProperty("stubs.dir", "stubs"), "data")).start(port);
    System.setProperty("fi.selbenix.server.url", server.url());
    return server;
  }

  /**
   * Robolectric makes an Application for each test but keeps static state for the whole run: Provider's
   * set-once holders and UserProfile's instance keep the first test's parts, which read that test's
   * preferences, while a later Application's config sync stores into its own. A test that launches the
   * app calls this first: it empties them (and the editions SDK, the analytics loggers, the news setup and the asset pack) and makes the Application's parts
   * again, as a new process would.
   */
  public static void newProcess(android.app.Application app) throws Exception {
    for (Field field : Provider.class.getDeclaredFields()) {
      if (field.getType() == Provider.class) continue;
      field.setAccessible(true);
      Object holder = field.get(null);
      Constructor<?> constructor = holder.getClass().getDeclaredConstructor();
      constructor.setAccessible(true);
      Object fresh = constructor.newInstance();
      for (Field part : holder.getClass().getDeclaredFields()) {
        if (Modifier.isStatic(part.getModifiers())) continue;
        part.setAccessible(true);
        part.set(holder, part.get(fresh));
      }
    }
    for (Class<?> type : new Class<?>[] {UserProfile.class, EditionsHolder.class}) {
      Field instance = type.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
    Field loggers = LibraryAnalytics.class.getDeclaredField("eventLoggers");
    loggers.setAccessible(true);
    loggers.set(null, null);
    // The asset pack lies in the Application's files, which end with each test: the launch downloads it again.
    Field assetPack = AssetPackHolder.class.getDeclaredField("assetPack");
    assetPack.setAccessible(true);
    assetPack.set(null, null);
    Field newsConfigured = NewsSetup.class.getDeclaredField("configured");
    newsConfigured.setAccessible(true);
    newsConfigured.set(null, false);
    app.onCreate();
    // The layout spec selector that the launch makes once, over this process's profile.
    ConfigSelectorHolder.INSTANCE.inject(ConfigSelector.Companion.makeLive(Provider.INSTANCE.getUserProfile().get()));
  }

  /**
   * The installer's and the system's part: grants the permissions that the manifest asks for and
   * creates its content providers, as a process start does (Robolectric creates none).
   */
  @SuppressWarnings("unchecked")
  public static void grantManifestPermissions(android.app.Application app) throws Exception {
    android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
        android.content.pm.PackageManager.GET_PERMISSIONS | android.content.pm.PackageManager.GET_PROVIDERS | android.content.pm.PackageManager.GET_META_DATA);
    org.robolectric.Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
    for (android.content.pm.ProviderInfo provider : info.providers) {
      org.robolectric.Robolectric.buildContentProvider((Class<android.content.ContentProvider>) Class.forName(provider.name)).create(provider);
    }
  }

  /** Prints each shown view with its id and text, one a line, indented by depth. */
  public static void print(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) return;
    String id = "";
    if (view.getId() != View.NO_ID) {
      try {
        id = " #" + view.getResources().getResourceEntryName(view.getId());
      } catch (RuntimeException e) {
        id = " #" + view.getId();
      }
    }
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    System.out.println(indent + view.getClass().getSimpleName() + id + text);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
    }
  }

  /** Runs the main looper until the supplier gives a value (at most 30 seconds), and returns it. */
  public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
    long end = System.currentTimeMillis() + 30_000;
    T found = value.get();
    while (found == null && System.currentTimeMillis() < end) {
      Thread.sleep(20);
      org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      found = value.get();
    }
    Assert.assertNotNull("timed out", found);
    return found;
  }

  /** As a finger does: down and up at the view's centre, through the window. */
  public static void tap(Activity activity, View view) {
    int[] at = new int[2];
    view.getLocationInWindow(at);
    float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    View root = activity.getWindow().getDecorView();
    root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  /** The first shown view whose text, or content description, is the given one. */
  public static View findByText(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) return null;
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
    if (view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) return view;
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = findByText(group.getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The first shown view of the type within view (itself included), depth first. */
  public static <T extends View> T findView(View view, Class<T> type) {
    if (view == null || view.getVisibility() != View.VISIBLE) return null;
    if (type.isInstance(view)) return type.cast(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = findView(((ViewGroup) view).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }
}

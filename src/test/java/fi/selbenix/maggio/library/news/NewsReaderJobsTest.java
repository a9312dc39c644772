package fi.selbenix.maggio.library.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import fi.selbenix.common.notifications.NotificationAlertPresenter;
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.start.AgainstStubServer;
import fi.selbenix.maggio.library.start.StartSupport;
import fi.selbenix.maggio.library.ui.LaunchActivity;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The news jobs from the library screen, launched against the stub config: article swiper, section front, article by id, search. */
@RunWith(RobolectricTestRunner.class)
public class NewsReaderJobsTest extends AgainstStubServer {

  private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

  /** Destroys the activities that the test started (a live library screen hears later config updates). */
  @After
  public void destroyStarted() {
    for (int i = started.size() - 1; i >= 0; i--) started.get(i).pause().stop().destroy();
    started.clear();
  }

  /** Tapping "First" on the Front section opens the swiper: its page loads the stub article from the local server. */
  @Test
  public void articleOpensFromTheSectionFront() throws Exception {
    Activity library = launchLibrary();
    tap(library, StartSupport.findByText(library.getWindow().getDecorView(), "First"));
    assertTrue(pageHtml(library, "a1").contains("<p>First article</p>"));
  }

  /** The Front feed shows its row; a section whose feed cannot be had shows the loading-failed text. */
  @Test
  public void sectionFrontShowsRowsOrItsFailedState() throws Exception {
    AppCompatActivity library = (AppCompatActivity) launchLibrary();
    assertNotNull(StartSupport.findByText(library.getWindow().getDecorView(), "First"));
    News3000Fragment missing = News3000Fragment.newInstance(9, new NewsFeedClientConfiguration(server.url() + "/news/missing.json", NewsFeedClientConfiguration.AuthRefreshMode.NO_AUTHORIZATION, null, false, null), "News", "Missing", false);
    library.getSupportFragmentManager().beginTransaction().add(R.id.m_library_fragment_container, missing).commitNow();
    TextView failed = missing.requireView().findViewById(R.id.m_news_loading_failed);
    waitFor(() -> failed.getVisibility() == View.VISIBLE ? failed : null);
    assertEquals("Loading the news failed. Pull down to try again.", failed.getText().toString());
  }

  /** A notification's article id opens the swiper: "a1" from the Front feed, "r1" (in no feed) as a remote article. */
  @Test
  public void articleIdOpensFromTheFeedsOrRemotely() throws Exception {
    assertTrue(pageHtml(launchLibrary("a1"), "a1").contains("<p>First article</p>"));
    assertTrue(pageHtml(launchLibrary("r1"), "r1").contains("<p>Remote article</p>"));
  }

  /** The Search group fills the URL template with the query and lists the stub articles it finds; none gives the empty message. */
  @Test
  public void searchListsResultsOrSaysNone() throws Exception {
    Activity library = launchLibrary();
    tap(library, StartSupport.findByText(library.getWindow().getDecorView(), "Search"));
    SearchView search = waitFor(() -> StartSupport.findView(library.getWindow().getDecorView(), SearchView.class));
    search.setQuery("x", true);
    View searchScreen = (View) search.getParent().getParent();
    waitFor(() -> StartSupport.findByText(searchScreen, "X"));
    search.setQuery("none", true);
    waitFor(() -> ShadowToast.getTextOfLatestToast());
    assertEquals("No results", ShadowToast.getTextOfLatestToast());
    tap(library, StartSupport.findByText(library.getWindow().getDecorView(), "News"));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The page that the swiper shows for the article: its web view loads the local server, which serves the stub article's HTML. */
  private static String pageHtml(Activity library, String publisherId) throws Exception {
    WebView page = waitFor(() -> StartSupport.findView(library.findViewById(R.id.m_articles_swiperview_container), WebView.class));
    String url = waitFor(() -> shadowOf(page).getLastLoadedUrl());
    assertTrue(url, url.startsWith("http://localhost:") && url.contains("/" + publisherId + "/"));
    try (InputStream in = new URL(url).openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static Activity launchLibrary() throws Exception {
    return launchLibrary(null);
  }

  /** Launches the app; the library screen gets the notification's article id when one is given. */
  static Activity launchLibrary(String articleId) throws Exception {
    StartSupport.grantManifestPermissions(RuntimeEnvironment.getApplication());
    ActivityController<LaunchActivity> launcher = Robolectric.buildActivity(LaunchActivity.class).setup();
    started.add(launcher);
    Activity launch = launcher.get();
    waitFor(() -> launch.isFinishing() ? launch : null);
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
    if (articleId != null) next.putExtra(NotificationAlertPresenter.KEY_PUBLISHER_ITEM_ID, articleId);
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
    started.add(controller);
    Activity library = controller.get();
    if (articleId == null) waitFor(() -> StartSupport.findByText(library.getWindow().getDecorView(), "First"));
    return library;
  }

  /** StartSupport.tap, kept for its callers. */
  public static void tap(Activity activity, View view) {
    StartSupport.tap(activity, view);
  }

  /** StartSupport.waitFor, kept for its callers. */
  public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
    return StartSupport.waitFor(value);
  }
}

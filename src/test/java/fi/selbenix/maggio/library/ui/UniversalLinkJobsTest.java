package fi.selbenix.maggio.library.ui;

import static fi.selbenix.maggio.library.news.NewsReaderJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import fi.selbenix.maggio.library.news.NewsReaderJobsTest;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.start.AgainstStubServer;
import fi.selbenix.maggio.library.start.StartSupport;
import fi.selbenix.maggio.library.util.UniversalLinkParserResult;
import fi.selbenix.maggio.reader.IssueReadingActivity;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Links that open the app (ACTION_VIEW), read by the stub config's universal link script. */
@RunWith(RobolectricTestRunner.class)
public class UniversalLinkJobsTest extends AgainstStubServer {

  /** Each test starts as a new process would (its config is not the last test's). */
  @Before
  public void newProcess() throws Exception {
    StartSupport.newProcess(RuntimeEnvironment.getApplication());
  }

  /** A section link opens the E-paper group at its Daily section; an article link opens the article's page; an edition link its edition in the reader; an asset link that asset pack page over the library. */
  @Test
  public void linksOpenTheirSectionOrArticle() throws Exception {
    Activity library = open("https://news.example/section/daily");
    BottomNavigationView bar = library.findViewById(R.id.m_bottom_navigation_bar);
    waitFor(() -> bar.getSelectedItemId() == 2 ? bar : null);
    waitFor(() -> {
      ViewPager pager = StartSupport.findView(library.findViewById(R.id.m_library_content_view), ViewPager.class);
      return pager != null && pager.getCurrentItem() == 1 ? pager : null;
    });

    Activity reader = open("https://news.example/article/a1");
    WebView page = waitFor(() -> StartSupport.findView(reader.findViewById(R.id.m_articles_swiperview_container), WebView.class));
    String url = waitFor(() -> shadowOf(page).getLastLoadedUrl());
    assertTrue(url, url.startsWith("http://localhost:") && url.contains("/a1/"));

    open("https://news.example/edition/11111111-0000-4000-8000-000000000001");
    Intent edition = waitFor(() -> {
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      return next != null && IssueReadingActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
    });
    assertEquals("11111111-0000-4000-8000-000000000001", edition.getStringExtra(IssueReadingActivity.EXTRA_ISSUE_UUID));

    Activity asset = open("https://news.example/asset/paywall.html");
    waitFor(() -> {
      WebView web = StartSupport.findView(asset.findViewById(R.id.m_library_fragment_container), WebView.class);
      return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<title>Subscribe</title>") ? web : null;
    });
  }

  /** A notification's section URL data goes to the library's section opener; the library screen starts with it. */
  @Test
  public void sectionUrlDataStartsTheLibrary() throws Exception {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .putExtra("section-url-data", new UniversalLinkParserResult.SectionFrontUrl("daily", Collections.emptyMap()));
    Activity library = launch(intent, started);
    assertNotNull(StartSupport.findByText(library.getWindow().getDecorView(), "News"));
  }

  private Activity open(String link) throws Exception {
    return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), started);
  }

  /** Opens the app with the intent as the system does (the manifest's activity for it) and returns the library screen that it starts. */
  public static Activity launch(Intent intent, List<ActivityController<? extends Activity>> started) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StartSupport.grantManifestPermissions(app);
    intent.setPackage(app.getPackageName());
    ActivityController<? extends Activity> launcher = Robolectric.buildActivity(activity(app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name), intent).setup();
    started.add(launcher);
    waitFor(() -> launcher.get().isFinishing() ? launcher : null);
    Intent next = shadowOf(app).getNextStartedActivity();
    ActivityController<? extends Activity> library = Robolectric.buildActivity(activity(next.getComponent().getClassName()), next).setup();
    started.add(library);
    return library.get();
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> activity(String name) throws ClassNotFoundException {
    return (Class<? extends Activity>) Class.forName(name);
  }

  /** Taps the view: a click where it takes one, else a finger's touch at its centre (as the start runner does). */
  static void click(Activity activity, View view) {
    if (view.isClickable()) view.performClick(); else NewsReaderJobsTest.tap(activity, view);
  }
}

package fi.selbenix.maggio.library.news;

import static fi.selbenix.maggio.library.news.NewsReaderJobsTest.tap;
import static fi.selbenix.maggio.library.news.NewsReaderJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.start.AgainstStubServer;
import fi.selbenix.maggio.library.start.StartSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The article reader's jobs from the open article "First" (stub article a1): its top bar's Share, and its photo gallery. */
@RunWith(RobolectricTestRunner.class)
public class ArticleReaderJobsTest extends AgainstStubServer {

  /** Each test starts as a new process would (its config is not the last test's). */
  @Before
  public void newProcess() throws Exception {
    StartSupport.newProcess(RuntimeEnvironment.getApplication());
  }

  @After
  public void destroyStarted() {
    new NewsReaderJobsTest().destroyStarted();
  }

  /** The top bar's Share opens a chooser over an ACTION_SEND of the article's title and share link. */
  @Test
  public void shareSendsTheArticlesShareLink() throws Exception {
    Activity library = openFirst();
    waitFor(() -> StartSupport.findByText(library.getWindow().getDecorView(), "Share")).performClick();
    Intent chooser = waitFor(() -> {
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      return next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
    });
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("First\n\n" + server.url() + "/share/a1", send.getStringExtra(Intent.EXTRA_TEXT));
  }

  /** The page's link to its photo (as a tap on it loads it) opens the gallery at that photo, which shows the image. */
  @Test
  public void photoLinkOpensTheGalleryWithTheImage() throws Exception {
    Activity library = openFirst();
    WebView page = waitFor(() -> StartSupport.findView(library.findViewById(R.id.m_articles_swiperview_container), WebView.class));
    String url = waitFor(() -> shadowOf(page).getLastLoadedUrl());
    assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url + "photo.png"));
    View decor = library.getWindow().getDecorView();
    waitFor(() -> StartSupport.findByText(decor, "Photo one"));
    assertEquals("1 / 1", ((android.widget.TextView) decor.findViewById(R.id.m_photo_gallery_count_indicator)).getText().toString());
    ImageView photo = decor.findViewById(R.id.m_gallery_photo);
    waitFor(photo::getDrawable);
  }

  /** Under tab navigation (config/tabbed.json) the article opens in the swiper too, with the plain top bar. */
  @Test
  public void articleOpensUnderTabNavigation() throws Exception {
    System.setProperty("stubs.config.extra", "config/tabbed.json");
    try {
      Activity library = openFirst();
      WebView page = waitFor(() -> StartSupport.findView(library.findViewById(R.id.m_articles_swiperview_container), WebView.class));
      String url = waitFor(() -> shadowOf(page).getLastLoadedUrl());
      assertTrue(url, url.contains("/a1/"));
    } finally {
      System.clearProperty("stubs.config.extra");
    }
  }

  private static Activity openFirst() throws Exception {
    Activity library = NewsReaderJobsTest.launchLibrary();
    tap(library, StartSupport.findByText(library.getWindow().getDecorView(), "First"));
    return library;
  }
}

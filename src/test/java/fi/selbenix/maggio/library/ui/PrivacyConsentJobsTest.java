package fi.selbenix.maggio.library.ui;

import static fi.selbenix.maggio.library.news.NewsReaderJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import fi.selbenix.common.webview.WebViewJavascriptInterface;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.start.AgainstStubServer;
import fi.selbenix.maggio.library.start.StartSupport;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The privacy consent: the config's privacy_policy prompt (stubs config/privacy.json) at launch, and the settings' Privacy row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PrivacyConsentJobsTest extends AgainstStubServer {

  @BeforeClass
  public static void startServer() throws Exception {
    startServer("config/privacy.json");
  }

  /** The launch shows the policy modal; its Accept stores the consent and closes it; a return to the screen shows none; the Privacy row shows it again, closeable. */
  @Test
  public void consentModalAtLaunchUntilAcceptedThenFromSettings() throws Exception {
    FragmentActivity library = launch();
    WebView page = policyPage(library);
    // The page's Accept: the bridge messages that it sends, as the page holds them.
    String html;
    try (InputStream in = new URL(waitFor(() -> shadowOf(page).getLastLoadedUrl())).openStream()) {
      html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    WebViewJavascriptInterface bridge = (WebViewJavascriptInterface) shadowOf(page).getJavascriptInterface("RichieAndroidJSI");
    Matcher call = Pattern.compile("messageReceived\\('(.*?)', '(.*?)', '(.*?)'\\)").matcher(html);
    while (call.find()) bridge.messageReceived(call.group(1), call.group(2), call.group(3));
    waitFor(() -> policy(library) == null ? library : null);
    assertEquals(List.of("richie"), Provider.INSTANCE.getPrivacyPolicyConsent().get().getAcceptedKeys());

    // The library screen shows again: no modal.
    started.get(1).pause().resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(policy(library));
    View root = library.getWindow().getDecorView();
    UniversalLinkJobsTest.click(library, StartSupport.findByText(root, "Settings"));
    waitFor(() -> StartSupport.findByText(root, "Privacy settings")).performClick();
    policyPage(library);
    waitFor(() -> StartSupport.findByText(policy(library).requireView(), "Close")).performClick();
    waitFor(() -> policy(library) == null ? library : null);
  }

  private FragmentActivity launch() throws Exception {
    return (FragmentActivity) UniversalLinkJobsTest.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), started);
  }

  private static Fragment policy(FragmentActivity library) {
    // A closed pushed policy stays in the back stack's record, where the tag still finds it.
    Fragment policy = library.getSupportFragmentManager().findFragmentByTag("privacy consent");
    return policy != null && policy.isAdded() ? policy : null;
  }

  private static WebView policyPage(FragmentActivity library) throws Exception {
    return waitFor(() -> {
      Fragment policy = policy(library);
      return policy == null || policy.getView() == null ? null : StartSupport.findView(policy.getView(), WebView.class);
    });
  }
}

/*
 * Drives the MRAID web view wrapper under Robolectric against a locally started server. It loads a
 * bridge page and replays the page's bridge call by hand. It then checks which listener callbacks
 * fire, and in what order. The server is stopped in finally, so a failing assertion does not leave
 * it running.
 */
package fi.selbenix.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;
import fi.selbenix.common.KeyValueStore;
import fi.selbenix.common.NormalClock;
import fi.selbenix.common.networking.AppdataNetworkingImpl;
import fi.selbenix.common.webview.WebViewJavascriptInterface;
import fi.selbenix.maggio.library.start.StartSupport;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MraidWebViewWrapperTest {
  @Test
  public void loadsAPageAndDeliversItsBridgeMessageToTheListener() throws Exception {
    StubServer server = StartSupport.startServer();
    try {
      Application app = RuntimeEnvironment.getApplication();
      // The store writes params.json under the app's files folder. Runnable::run runs any task
      // handed to it at once on the calling thread, so no store work is left pending when the test
      // asserts.
      KeyValueStore store = new KeyValueStore(new File(app.getFilesDir(), "params.json"), Runnable::run, new NormalClock());
      MraidWebViewWrapper wrapper = new MraidWebViewWrapper(app, store, new AppdataNetworkingImpl(app));
      List<String> heard = new ArrayList<>();
      // A dynamic proxy stands in for every Listener method at once and records only the method
      // name. This lets the test see the full order of callbacks without naming them. Returning
      // null suits methods that return void.
      wrapper.setListener((MraidWebViewWrapper.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class<?>[] {MraidWebViewWrapper.Listener.class}, (proxy, method, args) -> {
            heard.add(method.getName());
            return null;
          }));

      String url = server.url() + "/web/bridge.html";
      WebView webView = wrapper.getWebView();
      webView.loadUrl(url);
      // onPageFinished is called directly on the client the wrapper installed, rather than waiting
      // on a real page load.
      shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
      // What the page's script sends through the bridge, as the page holds it.
      String page;
      try (InputStream in = new URL(url).openStream()) {
        page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      // The regex takes the first messageReceived call with three double-quoted arguments. The
      // lazy groups stop at the first closing quote. If the page holds no such call, find returns
      // false and group then throws IllegalStateException.
      Matcher call = Pattern.compile("RichieAndroidJSI\\.messageReceived\\(\"(.*?)\", \"(.*?)\", \"(.*?)\"\\)").matcher(page);
      call.find();
      ((WebViewJavascriptInterface) shadowOf(webView).getJavascriptInterface("RichieAndroidJSI"))
          .messageReceived(call.group(1), call.group(2), call.group(3));
      // Idling the main looper runs anything the bridge posted there, so the listener calls land
      // before the asserts.
      shadowOf(Looper.getMainLooper()).idle();

      assertEquals(url, shadowOf(webView).getLastLoadedUrl());
      // The comparison is exact: an extra, missing or reordered callback fails the test.
      assertEquals(List.of("onWebViewLoaded", "onClose"), heard);
    } finally {
      server.stop();
    }
  }
}

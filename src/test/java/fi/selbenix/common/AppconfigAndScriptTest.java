/*
 * Covers two pieces. The first is the app config path: it is fetched from a local server, parsed,
 * kept in a preferences-backed store and emitted to the store's listener. The second is a small
 * JavaScript engine's evaluate, set and close. The first test subscribes before it starts the
 * download, so the single emission is caught. It then polls until the download callback reports a
 * result. The later refusal of bad JSON reuses the same store.
 */
package fi.selbenix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import fi.selbenix.common.appconfig.AdsConfig;
import fi.selbenix.common.appconfig.AppconfigDownload;
import fi.selbenix.common.appconfig.AppconfigStore;
import fi.selbenix.common.appconfig.UrlProvider;
import fi.selbenix.common.javascript.JavaScriptEngine;
import fi.selbenix.common.networking.AppdataNetworkingImpl;
import fi.selbenix.common.networking.EtagDownload;
import fi.selbenix.common.networking.NetworkStateProvider;
import fi.selbenix.maggio.library.start.StartSupport;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppconfigAndScriptTest {
  /** The app config is fetched from the stub server, parsed, stored and emitted. */
  @Test
  public void appconfigIsFetchedStoredAndEmitted() throws Exception {
    StubServer server = StartSupport.startServer();
    try {
      Context context = RuntimeEnvironment.getApplication();
      SharedPreferences prefs = context.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
      // The store keeps its JSON in these preferences under the key richieappconfig, which the
      // later asserts read back directly.
      AppconfigStore<AdsConfig> store = new AppconfigStore<>(AdsConfig.class, prefs, null);
      List<AdsConfig> emitted = new ArrayList<>();
      store.getAppconfigListener().subscribe(emitted::add);
      AppdataNetworkingImpl networking = new AppdataNetworkingImpl(context);
      // UrlProvider is a shared singleton. Configuring it here sets the URL that the next line
      // reads, so this call must come first.
      UrlProvider.INSTANCE.configure(context, "fi.selbenix.test");
      AppconfigDownload<AdsConfig> download = new AppconfigDownload<>(UrlProvider.INSTANCE.getAppconfigUrl(),
          networking, networking, store, prefs, new NetworkStateProvider(context, false));
      // A one-slot array lets the lambda write the result, since lambdas capture only effectively
      // final locals. Returning Unit.INSTANCE satisfies the Kotlin function type.
      EtagDownload.Result[] result = {null};
      download.download(r -> {
        result[0] = r;
        return kotlin.Unit.INSTANCE;
      });
      // Polls for up to 20 seconds, idling the main looper every 20 ms so callbacks posted there
      // run. If time runs out, result stays null and the next assert fails.
      long end = System.currentTimeMillis() + 20_000;
      while (result[0] == null && System.currentTimeMillis() < end) {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
      }
      assertEquals(EtagDownload.Result.SUCCESS, result[0]);
      assertEquals("standalone", store.getAppconfig().getRichieAppId());
      assertEquals(1, emitted.size());
      assertTrue(prefs.getString("richieappconfig", "").contains("standalone"));

      // a bad JSON is refused and the stored config stays
      assertFalse(store.setAppConfig("x"));
      assertTrue(prefs.getString("richieappconfig", "").contains("standalone"));
      assertEquals(1, emitted.size());
    } finally {
      server.stop();
    }
  }

  @Test
  public void javaScriptEngineEvaluatesSetsAndCloses() {
    JavaScriptEngine engine = new JavaScriptEngine();
    // The result must be an Integer equal to 3 to match the boxed expected value; a Double 3.0
    // would fail.
    assertEquals(3, engine.evaluate("1+2"));
    // set exposes the lambda to scripts as the global host, typed by the Greeter interface, so a
    // script can call host.greet.
    engine.set("host", Greeter.class, name -> "hello " + name);
    assertEquals("hello js", engine.evaluate("host.greet('js')"));
    engine.close();
    // After close, evaluate returns null instead of throwing.
    assertNull(engine.evaluate("1+2"));
  }

  public interface Greeter {
    String greet(String name);
  }
}

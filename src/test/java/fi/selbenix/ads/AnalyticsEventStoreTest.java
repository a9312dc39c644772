/*
 * Checks that an event added before the user token arrives still carries that token when the
 * events are read. The store is built on the background thread and given a main executor that
 * posts to the main looper. settle runs after each step, so the work each step queues has run
 * before the next step.
 */
package fi.selbenix.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventStoreTest {
  private final ExecutorService background = Executors.newSingleThreadExecutor();
  private final Executor main = new Handler(Looper.getMainLooper())::post;

  /**
   * Two rounds of background, then main-looper work let a task that posts to the other side, and
   * one hop back, finish too.
   */
  private void settle() throws Exception {
    background.submit(() -> { }).get();
    shadowOf(Looper.getMainLooper()).idle();
    background.submit(() -> { }).get();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void eventAddedBeforeTheTokenIsReadInABatchWithIt() throws Exception {
    AnalyticsEventStore store = background.submit(() -> new AnalyticsEventStore(
        RuntimeEnvironment.getApplication(), main, background, "news",
        new AnalyticsUserTokenDownloader("unused", null))).get();
    store.addEventInBackground(Event.createEventWithCurrentTimestamp(
        new JSONObject("{\"name\":[\"usage\",\"view\"],\"parameters\":{\"id\":\"a\"}}")));
    settle();
    store.onReceivedToken("t");
    settle();
    // A one-element array lets the lambda store its result, since locals that a Java lambda
    // captures must be effectively final.
    AnalyticsEventStore.EventsResult[] result = new AnalyticsEventStore.EventsResult[1];
    store.getEvents(r -> result[0] = r);
    settle();

    JSONObject event = result[0].events.getJSONArray("events").getJSONObject(0);
    assertEquals("t", event.getString("richieUserToken"));
    assertEquals("[\"usage\",\"view\"]", event.getJSONArray("name").toString());
    assertEquals("a", event.getJSONObject("parameters").getString("id"));
    assertEquals(1, result[0].highestEventNumber);
  }
}

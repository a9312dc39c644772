/*
 * Exercises two device-facing pieces under Robolectric. One posts push payloads as system
 * notifications; the other tracks connectivity from broadcasts. Results are read through
 * Robolectric shadows: the notification manager's list of posted notifications, and the main
 * looper that delivers broadcasts.
 */
package fi.selbenix.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import fi.selbenix.common.networking.NetworkStateProvider;
import fi.selbenix.common.notifications.NotificationAlertPresenter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
  /** A push payload with a title and body is posted as a notification; one with neither is dropped. */
  @Test
  public void pushNotificationIsPosted() {
    Application app = RuntimeEnvironment.getApplication();
    NotificationAlertPresenter presenter = new NotificationAlertPresenter(app);
    // The empty payload goes first, so the one notification counted below can only come from the
    // second call.
    presenter.handleNotification(Map.of(), android.R.string.ok, android.R.drawable.ic_dialog_info, Activity.class, 0);
    presenter.handleNotification(Map.of("title", "Hi", "body", "News"), android.R.string.ok, android.R.drawable.ic_dialog_info, Activity.class, 0);
    List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    assertEquals(1, posted.size());
    assertEquals("Hi", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    // The text extra is a CharSequence, so it is turned into a String before comparing.
    assertEquals("News", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
  }

  /** The connection observable follows CONNECTIVITY_CHANGE broadcasts: lost, then regained. */
  @Test
  public void networkStateFollowsConnectivity() {
    Application app = RuntimeEnvironment.getApplication();
    NetworkStateProvider provider = new NetworkStateProvider(app, true);
    List<Boolean> states = new ArrayList<>();
    // The subscription comes before any broadcast. The exact list asserted at the end requires
    // that just these two values are emitted after subscribing.
    provider.getConnectionListener().subscribe(states::add);
    // EXTRA_NO_CONNECTIVITY set to true marks the connection as lost. The later broadcast without
    // the extra reads as regained.
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
    // Idling after each broadcast delivers it to the receiver before the next one is sent.
    shadowOf(Looper.getMainLooper()).idle();
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of(false, true), states);
  }
}

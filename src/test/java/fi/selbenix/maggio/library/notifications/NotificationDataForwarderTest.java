/*
 * Feeds one issue-page push payload to NotificationDataForwarder and reads the result through
 * Robolectric's notification manager. It expects exactly one notification, with the body as its
 * text and a tap intent carrying the issue GUID and page.
 */
package fi.selbenix.maggio.library.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationDataForwarderTest {

    @Test
    public void issueBookmarkPushShowsANotificationOpeningThatPage() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("body", "Hi");
        data.put("issue-guid", "6f1c2a1e-0000-4000-8000-000000000001");
        data.put("issue-page", "3");
        data.put("task_id", "1");

        // The notification is read right after this call without idling the looper, so the test
        // expects it to be posted synchronously.
        new NotificationDataForwarder(context).handleNotification(data, 0, android.R.drawable.ic_dialog_info, Activity.class, 0);

        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Hi", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent is read from the content intent instead of being launched. The page
        // stays a string extra, "3", as it came in the payload.
        Intent opened = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("6f1c2a1e-0000-4000-8000-000000000001", opened.getStringExtra("issue-guid"));
        assertEquals("3", opened.getStringExtra("issue-page"));
    }
}

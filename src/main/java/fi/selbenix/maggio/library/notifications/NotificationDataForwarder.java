/*
 * Routes push notification data to one of two presenters, depending on which keys the data holds.
 * Data that carries every issue bookmark key goes to the issue bookmark presenter. Otherwise, data
 * with at least one general alert key goes to the general alert presenter. Anything else is only
 * logged.
 */
package fi.selbenix.maggio.library.notifications;

import android.app.Activity;
import android.content.Context;

import fi.selbenix.common.Log;
import fi.selbenix.common.notifications.NotificationAlertDescription;
import fi.selbenix.common.notifications.NotificationAlertPresenter;
import fi.selbenix.common.notifications.PushNotificationDataHandler;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class NotificationDataForwarder implements PushNotificationDataHandler {

    private final Context context;

    public NotificationDataForwarder(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    public void handleNotification(Map<String, String> data, int channelIdRes, int smallIconRes, Class<? extends Activity> activityClass, int extraFlags) {
        PushNotificationDataHandler notificationAlertPresenter;
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(activityClass, "activityClass");
        // Every issue bookmark key must be present. Extra keys do not matter, and this test is
        // checked before the general alert keys.
        if (data.keySet().containsAll(CollectionsKt.toSet(NotificationIssueBookmarkDescription.Companion.getDataKeys()))) {
            notificationAlertPresenter = new NotificationIssueBookmarkAlertPresenter(this.context);
        } else {
            Set<String> keySet = data.keySet();
            // An empty map skips the loop and is treated as unhandled.
            if ((keySet instanceof Collection) && keySet.isEmpty()) {
                notificationAlertPresenter = null;
            } else {
                Iterator<String> it = keySet.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        notificationAlertPresenter = null;
                        break;
                    } else if (NotificationAlertDescription.Companion.getDataKeys().contains(it.next())) {
                        notificationAlertPresenter = new NotificationAlertPresenter(this.context);
                        break;
                    }
                }
            }
            if (notificationAlertPresenter == null) {
                Log.warn("Could not handle notification");
            }
        }
        // A new presenter is built for each notification, from the stored context, and receives
        // the channel, icon, activity and flags unchanged.
        if (notificationAlertPresenter != null) {
            notificationAlertPresenter.handleNotification(data, channelIdRes, smallIconRes, activityClass, extraFlags);
        }
    }
}

/*
 * Supplies NotificationsManager with a new NotificationDataForwarder for each call, with the push
 * configuration from the user profile, and with the general alert data keys.
 */
package fi.selbenix.maggio.library.notifications;

import android.content.Context;

import fi.selbenix.common.notifications.NotificationAlertDescription;
import fi.selbenix.common.notifications.PushNotificationDataHandler;
import fi.selbenix.common.notifications.PushNotificationsConfiguration;
import fi.selbenix.maggio.library.UserProfile;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PushNotificationConfigProvider implements IPushNotificationConfigProvider {

    private final UserProfile userProfile;

    public PushNotificationConfigProvider(UserProfile userProfile) {
        Intrinsics.checkNotNullParameter(userProfile, "userProfile");
        this.userProfile = userProfile;
    }

    @Override
    public PushNotificationDataHandler createPushNotificationDataHandler(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new NotificationDataForwarder(context);
    }

    @Override
    public PushNotificationsConfiguration getPushNotificationConfig() {
        // Read from the profile on each call, so it reflects the profile's current value.
        return this.userProfile.getPushNotificationsConfiguration();
    }

    @Override
    public List<String> getPushNotificationDataKeys() {
        // Only the general alert keys are returned. A message that arrives as a Bundle therefore
        // carries only these keys and task_id, and no issue bookmark keys.
        return NotificationAlertDescription.Companion.getDataKeys();
    }

    public final UserProfile getUserProfile() {
        return this.userProfile;
    }
}

package fi.selbenix.maggio.library.notifications;

import android.content.Context;

import fi.selbenix.common.notifications.PushNotificationDataHandler;
import fi.selbenix.common.notifications.PushNotificationsConfiguration;

import java.util.List;

/**
 * Supplies the push configuration, the data keys copied from a bundle message and the handler
 * that shows a received message. Kotlin callers use both the getter and the property form.
 */
public interface IPushNotificationConfigProvider {
    PushNotificationDataHandler createPushNotificationDataHandler(Context context);

    PushNotificationsConfiguration getPushNotificationConfig();

    List<String> getPushNotificationDataKeys();
}

package fi.selbenix.common.notifications

import android.app.Activity

/** Shows the data of a received push notification. */
interface PushNotificationDataHandler {
    fun handleNotification(data: Map<String, String>, titleResId: Int, icon: Int, activityClass: Class<out Activity>, priority: Int)
}

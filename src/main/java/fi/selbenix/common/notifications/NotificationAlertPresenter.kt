/*
 * Turns a raw push payload into a shown Android notification. The data is parsed into a
 * NotificationAlertDescription, and a builder is filled from its title and body. Tapping the
 * notification starts the given activity in a fresh task, carrying the item id and browser URL as
 * extras.
 */
package fi.selbenix.common.notifications

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat

/**
 * Receives push notification parameters and displays them accordingly.
 */
class NotificationAlertPresenter(private val context: Context) : PushNotificationDataHandler {

    companion object {

        const val KEY_PUBLISHER_ITEM_ID = "publisher_item_id"
        const val KEY_EXTERNAL_BROWSER_URL = "external_browser_url"
    }

    override fun handleNotification(data: Map<String, String>, titleResId: Int, icon: Int, activityClass: Class<out Activity>, priority: Int) {
        // A payload with neither a title nor a body yields null here, so nothing is shown.
        val description = NotificationAlertDescription.create(data) ?: return

        // The string behind titleResId is passed as the builder's channel id.
        val builder = NotificationCompat.Builder(this.context, context.getString(titleResId))
            .setSmallIcon(icon)
            .setContentTitle(description.title)
            .setPriority(priority) // set the priority of notification
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) // set the sound of notification
            // set different styles
            .apply {
                // Without a body only the title is shown, and no expanded text style is set.
                description.body?.let { body ->
                    setContentText(body)
                    setStyle(NotificationCompat.BigTextStyle().bigText(body))
                }
            }
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC) // set the privacy of the content to this notification
            .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION) // set the notification category
            .setAutoCancel(true) // set the dismiss function

        val intent = Intent(this.context, activityClass).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            description.publisherItemId?.let { putExtra(KEY_PUBLISHER_ITEM_ID, it) }
            description.externalBrowserUrl?.let { putExtra(KEY_EXTERNAL_BROWSER_URL, it) }
        }

        // A request code taken from the clock gives each PendingIntent its own code, so earlier
        // ones keep their own extras. toInt keeps only the low 32 bits.
        val intentRequestCode = System.currentTimeMillis().toInt()
        val pendingIntent = PendingIntent.getActivity(
            this.context,
            intentRequestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE,
        )

        builder.setContentIntent(pendingIntent)

        val notificationManager =
            this.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notifications that share an identifier replace one another, so repeats for one publisher
        // item update a single entry.
        notificationManager.notify(description.notificationIdentifier, builder.build())
    }
}

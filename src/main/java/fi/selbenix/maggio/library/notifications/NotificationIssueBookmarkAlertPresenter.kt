/*
 * Turns an issue-bookmark push payload into a system notification that, when tapped, launches the
 * given activity with the issue GUID and page as extras. The payload is parsed by
 * NotificationIssueBookmarkDescription first, and nothing is shown when that fails.
 */
package fi.selbenix.maggio.library.notifications

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import fi.selbenix.common.notifications.PushNotificationDataHandler
import fi.selbenix.maggio.library.standalone.R

public class NotificationIssueBookmarkAlertPresenter(
    val context: Context,
) : PushNotificationDataHandler {
    public override fun handleNotification(
        data: Map<String, String>,
        notificationId: Int,
        notificationIcon: Int,
        notificationActivityClass: Class<out Activity>,
        notificationPriority: Int,
    ) {
        // Null when body, GUID or page is missing.
        val description = NotificationIssueBookmarkDescription.create(data) ?: return

        val notificationBuilder =
            NotificationCompat.Builder(
                context,
                context.getString(R.string.default_notification_channel_id),
            )
        notificationBuilder.setSmallIcon(notificationIcon)
        notificationBuilder.setContentTitle(
            context.getString(context.applicationInfo.labelRes),
        )
        notificationBuilder.setContentText(description.body)

        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(description.body)
        notificationBuilder.setStyle(bigTextStyle)
        notificationBuilder.priority = notificationPriority
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
        notificationBuilder.setAutoCancel(true)

        val intent = Intent(context, notificationActivityClass)
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK
        // replaces whatever task the activity already had.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra(NotificationIssueBookmarkDescription.KEY_ISSUE_GUID, description.issueGuid)
        // The page goes in as a String, so the receiver must read it as one.
        intent.putExtra(NotificationIssueBookmarkDescription.KEY_ISSUE_PAGE, description.issuePage)

        // Millisecond time cut to 32 bits, possibly negative; differing request codes stop a new
        // PendingIntent from matching an earlier one and reusing its extras.
        val requestCode = System.currentTimeMillis().toInt()
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_IMMUTABLE,
            )
        notificationBuilder.setContentIntent(pendingIntent)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The ID comes from GUID and page, so a repeat bookmark for the same page replaces the
        // shown notification instead of adding one.
        notificationManager.notify(
            description.notificationIdentifier,
            notificationBuilder.build(),
        )
    }
}

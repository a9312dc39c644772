/*
 * Helpers that create or delete Android notification channels by id through the system
 * NotificationManager.
 */
@file:JvmName("NotificationUtils")

package fi.selbenix.maggio.library.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

fun configureNotificationChannel(context: Context, channelId: String, name: String, lowImportance: Boolean) {
    val importance = if (lowImportance) NotificationManager.IMPORTANCE_LOW else NotificationManager.IMPORTANCE_DEFAULT
    val channel = NotificationChannel(channelId, name, importance)
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Channels made here never play a sound, whatever importance was chosen.
    channel.setSound(null, null)
    notificationManager.createNotificationChannel(channel)
}

@Suppress("unused")
fun deleteNotificationChannel(context: Context, channelId: String) {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.deleteNotificationChannel(channelId)
}

package fi.selbenix.common.notifications

import com.google.gson.annotations.SerializedName

/**
 * Title and message of a push notification permission request
 */
data class PushNotificationsPermissionRequest(@SerializedName("title") val title: String, @SerializedName("message") val message: String)

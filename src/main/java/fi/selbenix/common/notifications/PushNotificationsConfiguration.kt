package fi.selbenix.common.notifications

import com.google.gson.annotations.SerializedName

import java.net.URL

/**
 * Data class of push notifications settings received from the backend
 */
data class PushNotificationsConfiguration(
    @SerializedName("push_app_id") val appId: String,
    @SerializedName("registration_url") val registrationUrl: URL,
    @SerializedName("topics_description") val topicsDescription: String,
    @SerializedName("topics_title") val topicsTitle: String?,
    @SerializedName("topics") val topics: List<PushNotificationTopic>,
    @SerializedName("permission_request") val permissionRequest: PushNotificationsPermissionRequest?,
)

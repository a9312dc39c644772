/*
 * Gson model of a subscribable topic. autoEnable reads a JSON null in the backing field as false.
 */
package fi.selbenix.common.notifications

import com.google.gson.annotations.SerializedName

data class PushNotificationTopic(
    @SerializedName("id") val id: String,
    @SerializedName("auto_enable") private val _autoEnable: Boolean? = false,
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
) {
    val autoEnable: Boolean
        get() = _autoEnable ?: false
}

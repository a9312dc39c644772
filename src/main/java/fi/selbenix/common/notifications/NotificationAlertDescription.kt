/*
 * Wraps raw push data in a checked alert description. create returns null, after logging, when the
 * init check fails because neither title nor body is present. notificationIdentifier hashes the
 * publisher item id, then the title, else falls back to 0.
 */
package fi.selbenix.common.notifications

import fi.selbenix.common.Log

class NotificationAlertDescription private constructor(map: Map<String, String>) {

    companion object : PushNotificationDataHandlerDataKeyProvider {

        override val dataKeys = listOf(
            "title",
            "body",
            "publisher-item-id",
            "external-browser-url",
        )

        fun create(data: Map<String, String>): NotificationAlertDescription? =
            try {
                NotificationAlertDescription(data)
            } catch (e: Exception) {
                Log.error(e)

                null
            }
    }

    val title = map["title"]
    val body = map["body"]
    val publisherItemId = map["publisher-item-id"]
    val externalBrowserUrl = map["external-browser-url"]

    init {
        check(this.title != null || this.body != null)
    }

    val notificationIdentifier: Int
        get() = this.publisherItemId?.hashCode()
            ?: this.title?.hashCode()
            ?: 0
}

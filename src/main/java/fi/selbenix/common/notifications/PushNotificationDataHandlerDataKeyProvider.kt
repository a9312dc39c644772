package fi.selbenix.common.notifications

/** The data keys of a push payload that a handler reads. */
interface PushNotificationDataHandlerDataKeyProvider {
    val dataKeys: List<String>
}

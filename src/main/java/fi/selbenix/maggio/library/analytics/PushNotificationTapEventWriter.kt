package fi.selbenix.maggio.library.analytics

import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.event.LibraryAnalytics

const val PUSH_NOTIFICATION_TAPPED = "Push notifications: notification tapped"
const val PUSH_NOTIFICATION_PUBLISHER_ITEM_ID = "PushNotificationPublisherItemId"
const val PUSH_NOTIFICATION_ARTICLE_FOUND = "PushNotificationArticleFound"

/** Writes the tap on a push notification; with the pushed article's id and whether it was found, when known. */
fun userDidTapAPushNotification(tapInfo: PushArticleTapInfo?) {
  var event = Event.create(PUSH_NOTIFICATION_TAPPED)
  if (tapInfo != null) {
    event = event
      .withAttribute(PUSH_NOTIFICATION_PUBLISHER_ITEM_ID, tapInfo.publisherItemId)
      .withAttribute(PUSH_NOTIFICATION_ARTICLE_FOUND, tapInfo.wasFound)
  }
  LibraryAnalytics.write(event)
}

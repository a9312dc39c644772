/*
 * Builds push-notification analytics events with fixed event names and attribute keys and writes
 * each one through LibraryAnalytics. Each top-level function creates and writes one event. The
 * subscription status event first turns its topic array into a single string with topicsToString.
 */
package fi.selbenix.maggio.library.analytics

import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.event.LibraryAnalytics

const val PUSH_NOTIFICATIONS_MASTER_SWITCH_CHANGED = "Push notifications: master switch changed"
const val PUSH_NOTIFICATIONS_TOPIC_SWITCH_CHANGED = "Push notifications: topic switch changed"
const val PUSH_NOTIFICATIONS_SUBSCRIPTION_STATUS = "Push notifications: subscription status"

const val PUSH_NOTIFICATION_MASTER_STATE = "PushNotificationMasterState"
const val PUSH_NOTIFICATION_TOPIC_ID = "PushNotificationTopicID"
const val PUSH_NOTIFICATION_TOPIC_STATE = "PushNotificationTopicState"

const val PUSH_NOTIFICATION_TOKEN = "PushNotificationToken"
const val PUSH_NOTIFICATION_SUBSCRIBED_TOPICS = "PushNotificationSubscribedTopics"

fun onMasterSwitchChange(newValue: Boolean) {
  val event = Event
    .create(PUSH_NOTIFICATIONS_MASTER_SWITCH_CHANGED)
    .withAttribute(PUSH_NOTIFICATION_MASTER_STATE, newValue)

  LibraryAnalytics.write(event)
}

fun onTopicDidChangeSelection(topicName: String, isSubscribed: Boolean) {
  val event = Event
    .create(PUSH_NOTIFICATIONS_TOPIC_SWITCH_CHANGED)
    .withAttribute(PUSH_NOTIFICATION_TOPIC_ID, topicName)
    .withAttribute(PUSH_NOTIFICATION_TOPIC_STATE, isSubscribed)

  LibraryAnalytics.write(event)
}

fun sendNotificationsSubscriptionStatus(token: String, subscribedTopics: Array<String>?) {
  val event = Event
    .create(PUSH_NOTIFICATIONS_SUBSCRIPTION_STATUS)
    .withAttribute(PUSH_NOTIFICATION_TOKEN, token)
    .withAttribute(PUSH_NOTIFICATION_SUBSCRIBED_TOPICS, subscribedTopics.topicsToString())

  LibraryAnalytics.write(event)
}

/**
 * Returns an empty string for a null or empty array. Otherwise it joins the sorted topics with the
 * default comma-and-space separator, so ["sports", "news"] becomes "news, sports" whatever the
 * input order.
 */
private fun Array<String>?.topicsToString(): String {
  var joinedTopicsString = ""
  this?.also {
    var topicsArray = it
    if (topicsArray.isNotEmpty()) {
      // Sorting a copy leaves the caller's array in its original order.
      topicsArray = topicsArray.copyOf()

      if (topicsArray.size > 1) {
        topicsArray.sort()
      }
      joinedTopicsString = topicsArray.joinToString()
    }
  }
  return joinedTopicsString
}

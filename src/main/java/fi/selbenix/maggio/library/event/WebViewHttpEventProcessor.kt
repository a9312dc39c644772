/*
 * Turns WebView messages named richie.triggerAnalyticsEvent into analytics events and writes them
 * to LibraryAnalytics. processEvent drops null or other names. eventFromParameters uses Jackson to
 * parse the JSON parameters into an event name and attributes. When an article id is known,
 * article parameters are added before the write. Payloads without the expected keys are logged and
 * dropped.
 */
package fi.selbenix.maggio.library.event

import com.fasterxml.jackson.databind.ObjectMapper
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.news.analytics.libraryEventWithArticleParameters

class WebViewHttpEventProcessor {
    private fun eventFromParameters(parameters: String?): Event? {
        if (parameters == null) {
            return null
        }
        val objectMapper = ObjectMapper()
        // The parameters must be a JSON object whose "payload" holds "name" and "params" entries.
        val dictionary = objectMapper.readValue(parameters, HashMap::class.java)
        if (!dictionary.containsKey("payload")) {
            Log.info("richie.triggerAnalyticsEvent invoked with wrong data: $parameters")
            return null
        }
        val payload = dictionary["payload"] as Map<*, *>?
        return if (!payload!!.containsKey("name") || !payload.containsKey("params")) {
            Log.info("richie.triggerAnalyticsEvent invoked with wrong data: $parameters")
            null
        } else {
            val name = payload["name"] as String?
            val params = payload["params"] as Map<*, *>?
            var event = Event.create(name!!)
            // Only String keys become attributes, so params {"section":"news"} gives one
            // attribute, section=news. Each withAttribute result replaces the event kept so far.
            for ((key, value) in params!!) {
                if (key is String) {
                    event = event.withAttribute(key, value)
                }
            }
            event
        }
    }

    private fun shouldInterceptEvent(eventName: String?): Boolean {
        return eventName == "richie.triggerAnalyticsEvent"
    }

    fun processEvent(
        eventName: String?, parameters: String?,
        articleId: String?, legacyUserId: String?
    ) {
        if (eventName == null) {
            return
        }
        if (!shouldInterceptEvent(eventName)) {
            return
        }
        if (eventName == "richie.triggerAnalyticsEvent") {
            val event = eventFromParameters(parameters)
            if (event != null) {
                // With an article id, the event gets article and legacy user parameters through
                // libraryEventWithArticleParameters. Without one, it is written unchanged.
                if (articleId != null) {
                    val libraryEventWithArticleParameters =
                            libraryEventWithArticleParameters(event, articleId, legacyUserId)
                    LibraryAnalytics.write(libraryEventWithArticleParameters)
                } else {
                    LibraryAnalytics.write(event)
                }
            }
        } else {
            Log.info("Function not supported: $eventName")
        }
    }
}

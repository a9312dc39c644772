/*
 * Checks that a push tap writes exactly one PUSH_NOTIFICATION_TAPPED event, carrying the article
 * id and the found flag as attributes. A logger that records only onEvent is registered under a
 * random activity id around the call and removed in finally, so the list holds the events of this
 * tap alone.
 */
package fi.selbenix.maggio.library.analytics

import android.content.Context
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.maggio.library.event.LibraryAnalytics
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushNotificationTapEventWriterTest {
    /** A push tap reaches the loggers (an activity's, as the configured ones are set once a process) with the article's id. */
    @Test
    fun pushTapWritesItsEvent() {
        val events = ArrayList<Event>()
        // Every lifecycle, session and attribute method is a no-op; only onEvent matters to the
        // assertions.
        val logger = object : LibraryEventLogger {
            override fun onCreate(context: Context) {}
            override fun setGlobalAttributes(globalAttributes: JSONObject?) {}
            override fun addExternalAttributes(externalAttributes: MutableMap<String, Any>) {}
            override fun removeExternalAttribute(externalAttribute: String) {}
            override fun setSignedIn(isSignedIn: Boolean) {}
            override fun startSession() {}
            override fun resumeSession() {}
            override fun endSession() {}
            override fun onEvent(event: Event) { events += event }
        }
        val activityId = UUID.randomUUID()
        LibraryAnalytics.setActivityLoggers(activityId, listOf(logger))
        try {
            // The second argument, true, is what arrives under PUSH_NOTIFICATION_ARTICLE_FOUND.
            userDidTapAPushNotification(PushArticleTapInfo("article-1", true))
        } finally {
            // Removal sits in finally, so the logger stays out of other tests even if the call
            // throws.
            LibraryAnalytics.removeActivityLoggers(activityId)
        }

        // Assertions run after removal because the events list is local and keeps what was
        // recorded.
        assertEquals(listOf(PUSH_NOTIFICATION_TAPPED), events.map { it.name })
        assertEquals("article-1", events[0].attributes!![PUSH_NOTIFICATION_PUBLISHER_ITEM_ID])
        assertEquals(true, events[0].attributes!![PUSH_NOTIFICATION_ARTICLE_FOUND])
    }
}

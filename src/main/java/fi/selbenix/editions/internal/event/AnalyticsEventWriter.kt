package fi.selbenix.editions.internal.event

import android.os.SystemClock
import fi.selbenix.common.analytics.Event

/**
 * The writer that the reader logs its events to. With includePageviewDuration, a page view
 * ("Did navigate to page") is held until the reader leaves the page (the next event, or
 * logPendingEvents when the app goes to the background) and is written then with the seconds
 * spent on the page as "duration".
 */
class AnalyticsEventWriter(
    private val includePageviewDuration: Boolean,
    private val writer: EventWriter,
) : EventWriter {
    private var pendingPageView: Event? = null
    private var pendingSince = 0L

    @Synchronized
    override fun write(event: Event) {
        logPendingEvents()
        if (includePageviewDuration && event.name == PAGE_VIEW) {
            pendingPageView = event
            pendingSince = SystemClock.elapsedRealtime()
        } else {
            writer.write(event)
        }
    }

    @Synchronized
    fun logPendingEvents() {
        val event = pendingPageView ?: return
        pendingPageView = null
        writer.write(event.withAttribute("duration", (SystemClock.elapsedRealtime() - pendingSince) / 1000))
    }

    private companion object {
        const val PAGE_VIEW = "Did navigate to page"
    }
}

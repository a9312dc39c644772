/*
 * Times how long each news article page stays in view and writes analytics events for it. Each
 * navigation runs on the CPU executor and first flushes the previous page's stored event with its
 * duration. It then writes a start event and builds the page view event, which is stored only if
 * it arrives before another navigation. The stored event and its start time are shared between
 * navigation tasks, build callbacks and onClose, and every change to them holds the writer's
 * monitor.
 */
package fi.selbenix.maggio.library.news.analytics

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.event.Gesture
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.ui.NavigationSource
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Writes page view duration analytics events. The work is done on a background executor.
 */
internal class PageViewAnalyticsEventWriter : PageViewEventListener {
    /**
     * Page view event waiting for its duration; set only from the build callback, cleared by
     * sendPendingEvent.
     */
    private var pendingPageViewEvent: Event? = null
    /**
     * Monotonic nanoTime of the current page's start, or 0 when nothing is being timed; it also
     * serves as a token identifying which navigation a build callback belongs to.
     */
    private var pendingPageViewEventStartTime: Long = 0L
    private val backgroundExecutor = ExecutorPool.cpuExecutor

    private fun addEvent(
        article: NewsArticle,
        source: NavigationSource,
        gesture: Gesture,
        section: String,
        paymeterRemainingCount: Int,
        paymeterConsumedCount: Int,
        freeArticlesForPeriod: Int,
        paymeterConsumed: Boolean
    ) {
        // Captured locally so the asynchronous callback below can tell whether its navigation is
        // still the latest one.
        val startTime = System.nanoTime()
        // Written under the caller's monitor, because addEvent is only called from inside
        // onNavigatedToPage's synchronized block.
        pendingPageViewEventStartTime = startTime

        val event = Event.create("Article: page view started")
            .withAttribute("Gesture", gesture.value)

        // Both events carry the same attributes; the start event is written as soon as it is
        // built.
        libraryEventWithArticleParameters(
            sourceEvent = event
                .withAttribute("NavigationSource", source.toString().lowercase(Locale.ROOT))
                .withAttribute("Section", section)
                .withAttribute("PaymeterRemainingCount", paymeterRemainingCount)
                .withAttribute("PaymeterConsumedCount", paymeterConsumedCount)
                .withAttribute("FreeArticlesForPeriod", freeArticlesForPeriod)
                .withAttribute("PaymeterConsumed", paymeterConsumed),
            publisherId = article.publisherId,
            contentHash = article.contentHash
        ).subscribeBy(
            onError = { Log.warn("Failed to create event for $article: $it") },
            onSuccess = { LibraryAnalytics.write(it) }
        )

        val pendingEvent = Event.create("Article: page view")
            .withAttribute("Gesture", gesture.value)

        // The page view event is not written here; it is stored and written with its duration by
        // the next sendPendingEvent.
        libraryEventWithArticleParameters(
            sourceEvent = pendingEvent
                .withAttribute("NavigationSource", source.toString().lowercase(Locale.ROOT))
                .withAttribute("Section", section)
                .withAttribute("PaymeterRemainingCount", paymeterRemainingCount)
                .withAttribute("PaymeterConsumedCount", paymeterConsumedCount)
                .withAttribute("FreeArticlesForPeriod", freeArticlesForPeriod)
                .withAttribute("PaymeterConsumed", paymeterConsumed),
            publisherId = article.publisherId,
            contentHash = article.contentHash
        ).subscribeBy(
            onError = { Log.warn("Failed to create event for $article: $it") },
            onSuccess = {
                synchronized(this) {
                    // For example, if page A's event arrives after page B set a new start time, or
                    // after a flush reset it to 0, A's event is dropped.
                    if (pendingPageViewEventStartTime != startTime) {
                        // A newer navigation has started timing another page.
                        return@subscribeBy
                    }
                    // Keeps the first stored event rather than overwriting it, so a duplicate
                    // never replaces an event that is still waiting.
                    if (pendingPageViewEvent != null) {
                        Log.error("Have an existing pending page view event $pendingPageViewEvent, " +
                            "not storing a new one")
                        return@subscribeBy
                    }
                    pendingPageViewEvent = it
                }
            }
        )
    }

    override fun onNavigatedToPage(
        article: NewsArticle,
        navigationSource: NavigationSource,
        gesture: Gesture,
        section: String,
        paymeterRemainingCount: Int,
        paymeterConsumedCount: Int,
        freeArticlesForPeriod: Int,
        paymeterConsumed: Boolean,
    ) {
        // The monitor makes flush-then-start atomic with respect to build callbacks; Java monitors
        // are reentrant, so the nested locks in sendPendingEvent and in a callback on this thread
        // do not block.
        backgroundExecutor.execute { synchronized(this) {
            // Must come before addEvent, which overwrites the start time that the duration is
            // measured from.
            sendPendingEvent()

            addEvent(
                article = article,
                source = navigationSource,
                gesture = gesture,
                section = section,
                paymeterRemainingCount = paymeterRemainingCount,
                paymeterConsumedCount = paymeterConsumedCount,
                freeArticlesForPeriod = freeArticlesForPeriod,
                paymeterConsumed = paymeterConsumed
            )
        } }
    }

    /**
     * Closes timing for the previous page but starts none for the overlay, so the next navigation
     * finds nothing to flush.
     */
    override fun onNavigatedToPageWithOverlay(article: NewsArticle) {
        backgroundExecutor.execute {
            sendPendingEvent()

            val displayEvent = Event.create("Paymeter overlay: Display")

            // The overlay event is written without a duration or the navigation attributes.
            LibraryAnalytics.write(
                libraryEventWithArticleParameters(
                    sourceEvent = displayEvent,
                    publisherId = article.publisherId,
                    contentHash = article.contentHash
                )
            )
        }
    }

    /**
     * Locks the same monitor as the synchronized(this) blocks, so it is also protected when called
     * from onClose or the overlay task.
     */
    @Synchronized
    private fun sendPendingEvent() {
        // If the build callback has not stored the event yet, nothing is written for that page.
        val pendingEvent = pendingPageViewEvent ?: return
        if (pendingPageViewEventStartTime == 0L) {
            // No pending event
            return
        }

        // Truncates to whole seconds, so 2,700,000,000 ns gives 2 and views under one second
        // report 0.
        val pageViewDuration = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() -
            pendingPageViewEventStartTime)
        LibraryAnalytics.write(
            pendingEvent.withAttribute("PageViewDuration", pageViewDuration)
        )

        // Resetting both fields makes a repeated call, such as onClose after a flush, a no-op.
        pendingPageViewEvent = null
        pendingPageViewEventStartTime = 0L
    }

    override fun onClose() {
        // Runs on the calling thread rather than the executor, so the duration ends at the moment
        // of closing.
        sendPendingEvent()
    }
}

package fi.selbenix.maggio.library.event

import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.editions.internal.event.EventWriter
import fi.selbenix.maggio.library.analytics.AnalyticsSessionIdCoordinator
import fi.selbenix.maggio.library.analytics.ScreenIdCoordinator
import fi.selbenix.rxjava.Single
import org.json.JSONObject
import java.util.UUID

/**
 * Not thread safe.
 */
object LibraryAnalytics : EventWriter {

    const val EXTRA_GLOBAL_ATTRIBUTES: String = "global_attributes"

    /**
     * Null until configure runs; being non-null is what marks logging as configured.
     */
    private var eventLoggers: List<LibraryEventLogger>? = null
    /**
     * Holds one activity's loggers at a time; setting new ones replaces the previous pair.
     */
    private var activityLoggers: Pair<UUID, List<LibraryEventLogger>>? = null

    private var analyticsSessionIdCoordinator: AnalyticsSessionIdCoordinator? = null

    private var screenIdCoordinator: ScreenIdCoordinator? = null

    /**
     * Runs on the configured loggers first, then on the current activity's loggers. Without
     * configured loggers it only warns, and activity loggers still run.
     */
    private fun mapFunctionToLoggers(function: (LibraryEventLogger) -> Unit) {
        val eventLoggers = this.eventLoggers
        if (eventLoggers != null) {
            eventLoggers.map(function)
        } else {
            Log.warn("No event loggers have been set!")
        }
        val activityLoggers = this.activityLoggers?.second
        if (activityLoggers != null) {
            activityLoggers.forEach(function)
        }
    }

    /**
     * @param attributes Attributes to append to all known events
     */
    fun addExternalAttributes(attributes: Map<String, Any>) {
        mapFunctionToLoggers { it.addExternalAttributes(attributes.toMutableMap()) }
    }

    /**
     * Configures library analytics. Intended to be called by library consumers, who can supply
     *  their own [LibraryEventLogger]s, [AnalyticsSessionIdCoordinator] and
     *  [ScreenIdCoordinator]. Only the first call has an effect.
     */
    fun configure(
      loggers: List<LibraryEventLogger>,
      analyticsSessionIdCoordinator: AnalyticsSessionIdCoordinator,
      screenIdCoordinator: ScreenIdCoordinator
    ) {
        // Later calls are ignored, so the loggers and coordinators from the first call stay in
        // place.
        if (isEventLoggingConfigured) {
            Log.error("Event logging has already been configured.")
            return
        }
        this.analyticsSessionIdCoordinator = analyticsSessionIdCoordinator
        this.screenIdCoordinator = screenIdCoordinator
        this.eventLoggers = loggers
    }

    /**
     * To be called when a session ends.
     */
    fun endSession() {
        mapFunctionToLoggers { it.endSession() }
    }

    val isEventLoggingConfigured: Boolean
        get() = eventLoggers != null

    fun removeActivityLoggers(activityId: UUID) {
        // Clears only on a matching id, so an earlier activity cannot remove loggers a later one
        // has set.
        if (activityLoggers?.first == activityId) {
            activityLoggers = null
        }
    }

    /**
     * @param externalAttribute Name of the attribute to be removed from all known events
     */
    fun removeExternalAttribute(externalAttribute: String) {
        mapFunctionToLoggers { it.removeExternalAttribute(externalAttribute) }
    }

    /**
     * Notifies the analytics session id coordinator and signals the loggers to resume their session.
     */
    fun resumeSession() {
        (analyticsSessionIdCoordinator?.also {
            it.onResumeSession()
        } ?: Log.warn("Use configure before using this class"))
        mapFunctionToLoggers { it.resumeSession() }
    }

    fun setActivityLoggers(activityId: UUID, loggers: List<LibraryEventLogger>) {
        activityLoggers = Pair(activityId, loggers)
    }

    /**
     * Sets extra global attributes on all loggers.
     */
    fun setExtraGlobalAttributes(globalAttributes: JSONObject?) {
        mapFunctionToLoggers { it.setGlobalAttributes(globalAttributes) }
    }

    /**
     * Set the appropriate event loggers properties based on whether the user is signed in.
     */
    fun setSignedIn(isSignedIn: Boolean) {
        mapFunctionToLoggers { it.setSignedIn(isSignedIn) }
    }

    fun startSession() {
        // The coordinator is notified before the loggers start, and a missing coordinator does not
        // stop them from starting.
        analyticsSessionIdCoordinator?.also {
            it.onStartSession()
        } ?: Log.warn("Use configure before using this class")
        mapFunctionToLoggers { it.startSession() }
    }

    /**
     * Writes the event once the single emits it; failures are only logged.
     */
    fun write(single: Single<Event>) {
        single.subscribeBy({ Log.warn("Failed to create event: $it") }) { write(it) }
    }

    /**
     * Tags the event with a random id and passes it to all loggers.
     */
    override fun write(event: Event) {
        // Each write gets a fresh id; an event with null attributes is passed on without one.
        event.attributes?.put("EventId", UUID.randomUUID().toString())
        mapFunctionToLoggers { it.onEvent(event) }
    }

}

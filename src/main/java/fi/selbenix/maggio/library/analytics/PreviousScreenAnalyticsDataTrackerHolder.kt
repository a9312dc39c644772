package fi.selbenix.maggio.library.analytics

import fi.selbenix.maggio.library.event.LibraryAnalytics

/** The one tracker of the previous screen's analytics data, shared by the screens. */
object PreviousScreenAnalyticsDataTrackerHolder {
    private val instance by lazy { PreviousScreenAnalyticsDataTracker(LibraryAnalytics) }

    fun getTracker(): PreviousScreenAnalyticsDataTracker = instance
}

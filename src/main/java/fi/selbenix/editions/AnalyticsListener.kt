package fi.selbenix.editions

import android.app.Activity

/** Receives the reader's analytics events that AnalyticsEventId names. */
fun interface AnalyticsListener {
    fun onAnalyticsEvent(event: AnalyticsEvent)
}

data class AnalyticsEvent(
    val name: AnalyticsEventId,
    val parameters: Map<String, String>,
    val activity: Activity?,
)

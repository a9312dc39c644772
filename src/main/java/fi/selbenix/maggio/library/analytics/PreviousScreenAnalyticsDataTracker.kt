/*
 * Remembers the analytics data of the screen shown before the current one and publishes it as an
 * external analytics attribute. Each navigation shifts current into previous. A non-null previous
 * JSON string is parsed to a map with Jackson and added, and a null previous removes the
 * attribute.
 */
package fi.selbenix.maggio.library.analytics

import com.fasterxml.jackson.databind.ObjectMapper
import fi.selbenix.maggio.library.event.LibraryAnalytics

class PreviousScreenAnalyticsDataTracker(
  private val analytics: LibraryAnalytics,
) {
  companion object {
    private const val PREVIOUS_ANALYTICS_DATA_KEY = "previous_analytics_data"
  }

  private var currentAnalyticsData: String? = null
  private var previousAnalyticsData: String? = null
  var currentSectionFrontAnalyticsData: String? = null

  fun userDidNavigateToScreenWithAnalyticsData(analyticsData: String?) {
    // Repeated navigation with identical data is ignored, so previous is not overwritten by the
    // same screen's data.
    currentAnalyticsData?.let { currentAnalyticsData ->
      if (currentAnalyticsData == analyticsData) {
        return
      }
    }
    previousAnalyticsData = currentAnalyticsData
    currentAnalyticsData = analyticsData
    previousAnalyticsData?.let {
      val deserializedPreviousAnalyticsData = ObjectMapper().readValue(it, HashMap::class.java)
      val attributes = mapOf(
        PREVIOUS_ANALYTICS_DATA_KEY to deserializedPreviousAnalyticsData,
      )
      analytics.addExternalAttributes(attributes)
    } ?: analytics.removeExternalAttribute(PREVIOUS_ANALYTICS_DATA_KEY)
  }
}

/*
 * Bundles analytics data with a display configuration and an optional merge configuration, with
 * equality and copying from the data class.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration

data class FeedConfig(
    val analyticsData: Map<String, Any>,
    val colorsConfig: NewsArticlesDisplayConfiguration,
    val mergeConfig: NewsFeedMergeConfiguration?
)

package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration
import java.net.URL

/**
 * Configuration for remote articles.
 *
 * @param remoteArticlesDownloadBaseUrl Base URL for remote article downloads.
 * @param singleArticleDisplayConfiguration Single article display configuration.
 */
data class RemoteArticlesConfig(
    val remoteArticlesDownloadBaseUrl: URL,
    val singleArticleDisplayConfiguration: NewsArticlesDisplayConfiguration,
)

/*
 * Groups the news settings for the article view and the feed. newsFeedClientConfiguration builds a
 * feed client configuration for any URL from feedConfig's merge and colors settings.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration

data class NewsConfig(
    val articleViewTopBarScrollBehavior: ArticleViewTopBarScrollBehavior,
    val asjs: String?,
    val remoteArticlesConfig: RemoteArticlesConfig?,
    val universalLinkParserJs: String?,
    val feedFilterFunctionJs: String?,
    val feedConfig: FeedConfig,
    val sectionBaseUrl: String?,
) {
    fun newsFeedClientConfiguration(url: String) = NewsFeedClientConfiguration(
        url,
        mergeConfig = feedConfig.mergeConfig,
        articlesDisplayConfiguration = feedConfig.colorsConfig,
    )
}

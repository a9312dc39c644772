package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration

class PushNewsArticleProvider(private val tabConfigurations: Array<TabConfiguration>) {

    private val newsFeedProviderFactoryHolder = NewsFeedProviderFactoryHolder

    private fun articleForPublisherItemId(publisherItemId: String): Pair<NewsArticle, NewsFeedClientConfiguration>? {
        tabConfigurations.forEach { config ->
            config.newsFeedConfig?.let { newsFeedConfig ->
                newsFeedProviderFactoryHolder.factory?.getNewsFeedProvider(
                    newsFeedConfig
                )?.feed?.articles?.firstOrNull { it.publisherId == publisherItemId }?.let {
                    // Returns from the whole function, so the first matching tab in array order
                    // wins.
                    return Pair(it, newsFeedConfig)
                }
            }
        }
        return null
    }

    private fun updateFeeds(publisherItemId: String, callback: (NewsArticle?, NewsFeedClientConfiguration?) -> Unit) {
        var callbackExecuted = false
        // If no tab yields a provider, for example when the factory is null, no listener is added
        // and the callback is never invoked.
        val newsFeedProviders = tabConfigurations.mapNotNull { it.newsFeedConfig }.mapNotNull {
            newsFeedProviderFactoryHolder.factory?.getNewsFeedProvider(it)
        }.toMutableList()
        // Tracks which providers have reported at least one update; the null callback waits until
        // every entry is true.
        val completionMap = newsFeedProviders.associateWith { false }.toMutableMap()
        newsFeedProviders.forEach {
            it.addListener(object : NewsFeedProviderImpl.NewsFeedUpdateListener {
                override fun onNewsFeedUpdated(url: String, feed: NewsFeed?) {
                    // Removing the listener first means each provider marks completion once and
                    // later updates of that feed don't re-run this search.
                    it.removeListener(this)
                    completionMap[it] = true
                    if (!callbackExecuted) {
                        // if the article can be found now, execute the callback immediately
                        articleForPublisherItemId(publisherItemId)?.let { articlePair ->
                            callback(articlePair.first, articlePair.second)
                            callbackExecuted = true
                        } ?: run {
                            // if there are no update events left and callback hasn't been run,
                            // run it with null values
                            if (!completionMap.values.contains(false)) {
                                callback(null, null)
                            }
                        }
                    }
                }
            })
            // trigger update on each feed
            it.update()
        }
    }

    fun findArticleForPublisherItemId(
        id: String,
        callback: (NewsArticle?, NewsFeedClientConfiguration?) -> Unit
    ) {
        // find the article from any cached feed content
        articleForPublisherItemId(id)?.also {
            // article found, just call the callback
            callback(it.first, it.second)
        } ?: run {
            // couldn't find an article, trigger updates on all the feeds and evaluate
            // the matching of the publisher item id again after feed update
            updateFeeds(id, callback)
        }
    }
}

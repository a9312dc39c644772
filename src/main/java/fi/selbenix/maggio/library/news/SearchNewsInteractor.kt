/*
 * Runs a text search as a news feed and republishes its results as a stream. update() turns the
 * text into a URL, gets a feed provider for it from the shared factory, and registers this object
 * as its listener. onNewsFeedUpdated then forwards only the feeds whose URL matches the latest
 * search to contentAvailable. refresh() reloads whichever provider the last successful update()
 * stored.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject

class SearchNewsInteractor(
    urlTemplate: String,
    private val id: String?,
) : NewsFeedProviderImpl.NewsFeedUpdateListener {

    data class SearchResult(val feed: NewsFeed?)

    private val urlProvider = SearchFeedURLProvider(urlTemplate)
    private var currentSearchResultFeedProvider: NewsFeedProviderImpl? = null
    private var currentSearchUrl: String? = null
    private val feedProviderFactory = NewsFeedProviderFactoryHolder.factory
    private val skipLayoutSubject: PublishSubject<SearchResult> = PublishSubject.create()
    val contentAvailable: Observable<SearchResult> get() = skipLayoutSubject

    override fun onNewsFeedUpdated(url: String, feed: NewsFeed?) {
        // Providers from earlier searches may still call back here, so a feed for any URL other
        // than the latest search is dropped.
        if (url != currentSearchUrl) return
        skipLayoutSubject.onNext(SearchResult(feed = feed))
    }

    fun update(text: String) {
        val url = urlProvider.getUrl(text) ?: return
        feedProviderFactory
            ?.getTemporalFeedProvider(url, id)
            ?.let { provider ->
                currentSearchUrl = url
                // currentSearchUrl is set just above, before the listener is attached and update()
                // runs, so a callback delivered during update() already passes the URL check.
                provider.addListener(this)
                provider.update()
                currentSearchResultFeedProvider = provider
            }
    }

    fun refresh() {
        // Does nothing until an update() has found a URL and a provider.
        currentSearchResultFeedProvider?.update()
    }
}

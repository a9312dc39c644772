package fi.selbenix.maggio.library.news.cache

import fi.selbenix.common.Log
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsFeedsUpdatesObserver
import fi.selbenix.rxjava.disposables.Disposable
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Whenever the news feeds update, drops the offline marks of sections the app no longer has, then
 * the articles and assets that no section keeps.
 */
internal class NewsOfflineCacheCleaner(
    private val newsCache: NewsCache,
    private val newsFeedsUpdatesObserver: NewsFeedsUpdatesObserver,
) {
    private var disposable: Disposable? = null
    private var scope: CoroutineScope? = null

    fun start() {
        stop()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO).also { this.scope = it }
        disposable = newsFeedsUpdatesObserver.feedsObservable
            .debounce(5, TimeUnit.SECONDS)
            .subscribe { feeds ->
                val urls = feeds.mapNotNull { feed -> feed.url?.let(::URL) }
                scope.launch {
                    try {
                        newsCache.deleteUnknownSectionReferences(urls)
                        newsCache.deleteOrphanedArticles()
                    } catch (e: Exception) {
                        Log.error(e)
                    }
                }
            }
    }

    fun stop() {
        disposable?.dispose()
        disposable = null
        scope?.cancel()
        scope = null
    }
}

/**
 * After a section is precached: its offline marks of articles it no longer holds are dropped, then
 * the articles and assets that no section keeps.
 */
internal suspend fun expireSectionCached(
    articleIds: Collection<NewsArticleIdentification>,
    newsCache: NewsCache,
    sectionUrl: URL,
) {
    newsCache.unmarkOffline(sectionUrl, articleIds)
    newsCache.deleteOrphanedArticles()
}

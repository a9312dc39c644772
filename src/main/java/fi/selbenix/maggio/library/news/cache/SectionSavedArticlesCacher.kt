/*
 * Each feed update is turned into a list of sections: each known feed URL with the ids of its
 * articles to keep. One coroutine then runs SectionOfflineArticlesPrecacher for each section in
 * turn. start subscribes to the feeds and stop tears everything down; start calls stop first, so
 * calling it again replaces the previous subscription.
 */
package fi.selbenix.maggio.library.news.cache

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedsUpdatesObserver
import fi.selbenix.maggio.library.news.NewsNetworking
import fi.selbenix.rxjava.disposables.Disposable
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Keeps for offline reading, per section feed of newsFeedUrls, the articles that are offline
 * enabled or saved by the user (savedArticlesSource gives the saved publisher ids). Runs again
 * whenever the feeds update; a new run replaces one still running.
 */
internal class SectionSavedArticlesCacher(
    private val context: Context,
    private val newsCache: NewsCache,
    private val newsFeedUrls: Collection<URL>,
    private val newsNetworking: NewsNetworking,
    private val newsFeedsUpdatesObserver: NewsFeedsUpdatesObserver,
    private val savedArticlesSource: () -> Collection<String>?,
) {
    /**
     * The feed subscription, the scope runs are launched in, and the run in progress. All three
     * are cleared by stop.
     */
    private var disposable: Disposable? = null
    private var scope: CoroutineScope? = null
    private var job: Job? = null

    fun start() {
        stop()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO).also { this.scope = it }
        // The 5-second debounce turns a burst of feed updates into one run, started 5 s after the
        // last update of the burst.
        disposable = newsFeedsUpdatesObserver.feedsObservable
            .debounce(5, TimeUnit.SECONDS)
            .subscribe { feeds ->
                val sections = sectionsToCache(feeds)
                // Cancelling is cooperative, so the old run stops at its next suspension point
                // while the new one starts.
                job?.cancel()
                job = scope.launch {
                    // Sections are cached one after another; a failure in one is logged and the
                    // loop goes on to the next.
                    for ((url, ids) in sections) {
                        try {
                            // collect only drives the precacher's flow; the progress values it
                            // emits are not used here.
                            SectionOfflineArticlesPrecacher(context, ids, newsCache, newsNetworking, url).run().collect()
                        } catch (e: CancellationException) {
                            // Rethrown so that cancelling the job ends the loop, instead of being
                            // logged as an error and moving on to the next section.
                            throw e
                        } catch (e: Exception) {
                            Log.error(e)
                        }
                    }
                }
            }
    }

    private fun sectionsToCache(feeds: List<NewsFeed>): List<Pair<URL, List<NewsArticleIdentification>>> {
        // A null result from the saved articles source means nothing is saved, so only
        // offline-enabled articles count.
        val saved = savedArticlesSource().orEmpty().toSet()
        return feeds.mapNotNull { feed ->
            // Compared as text: URL.equals would resolve the hosts.
            val url = feed.url?.takeIf { feedUrl -> newsFeedUrls.any { it.toString() == feedUrl } }?.let(::URL)
                ?: return@mapNotNull null
            // Articles that open in an external browser are never kept. Otherwise an article stays
            // if it is offline-enabled or if the user saved its publisher id, so a saved article
            // with offlineEnabled false is still kept. A section with no such articles is still
            // listed, with an empty id list.
            url to feed.articles.orEmpty()
                .filter { it.externalBrowserUrl == null && (it.offlineEnabled || it.publisherId in saved) }
                .map { NewsArticleIdentification(it) }
        }
    }

    /**
     * Cancelling the scope also cancels the running job, so clearing job afterwards leaves nothing
     * running.
     */
    fun stop() {
        disposable?.dispose()
        disposable = null
        scope?.cancel()
        scope = null
        job = null
    }
}

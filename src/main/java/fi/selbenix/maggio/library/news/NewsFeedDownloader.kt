/*
 * Downloads a news feed, optionally merges and transforms the body, then parses it, caches it and
 * reports the result to a listener. The constructor starts loading the cache, and download
 * requests wait on a subject that completes when that load finishes, so the stored ETag is known
 * before a request is queued. Completion handling runs on the file-system executor, and the
 * listener is always called on its own executor. Other statuses, failed downloads and parse errors
 * all hand the listener whatever feed the cache holds.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setIfNoneMatch
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.SingleSubject
import java.util.concurrent.Executor

class NewsFeedDownloader(
    private val downloadQueue: IUrlDownloadQueue,
    private val feedDownload: URLDownload,
    private val feedCache: NewsFeedCache,
    private val listener: Listener,
    private val mergeCaller: Single<MergeCaller>?,
    private val listenerExecutor: Executor,
    private val feedTransFormer: FeedTransformer?,
    private val feedId: String?,
    private val cacheCallbackExecutor: Executor = ExecutorPool.cpuExecutor,
    private val fsExecutor: Executor = ExecutorPool.fsExecutor,
    private val authTokenProvider: () -> String?
) :
    URLDownload.Listener() {

    interface Listener {
        fun onNewsFeedDownloaded(feed: NewsFeed?)
    }

    /**
     * SingleSubject keeps its value, so downloads requested before or after the cache load each
     * run once it is signalled.
     */
    private val feedCacheLoaded = SingleSubject.create<Unit>()

    init {
        feedDownload.setListener(this)
        feedCache.load(cacheCallbackExecutor) {
            // The cached feed is announced only when both it and its ETag exist.
            if (feedCache.cachedResponseEtag != null && feedCache.cachedFeed != null) {
                notifyListener(feedCache.cachedFeed)
            }
            // This is signalled after any notification, so no download starts until the cache
            // state is settled.
            feedCacheLoaded.onSuccess(Unit)
        }
    }

    internal fun notifyListener(feed: NewsFeed?) {
        listenerExecutor.execute {
            listener.onNewsFeedDownloaded(feed)
        }
    }

    private fun performDownload(prioritized: Boolean) {
        // The token is read on each request; a null token gives the Authorization header a null
        // value rather than leaving an earlier one in place.
        val authToken = authTokenProvider()
        if (authToken != null) {
            feedDownload.setBearerToken(authToken)
        } else {
            feedDownload.setRequestHeader("Authorization", null)
        }
        // With a stored ETag the request is conditional, and a 304 reply reaches the else branch
        // below, which resends the cached feed.
        feedCache.cachedResponseEtag?.let { feedDownload.setIfNoneMatch(it) }
        if (prioritized) {
            downloadQueue.prioritizeDownloadWithCancellationOfPreviousInstances(feedDownload)
        } else {
            downloadQueue.queueDownload(feedDownload)
        }
    }

    fun download(prioritized: Boolean) {
        feedCacheLoaded.subscribe { _, _ -> performDownload(prioritized) }.ignoreDisposable()
    }

    /**
     * The whole completion handler is moved off the download callback thread onto fsExecutor.
     */
    override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) = fsExecutor.execute {
        when (download.httpStatusCode) {
            200, 206 -> {
                if (success) {
                    try {
                        val feedString = download.getResponseAsUTF8String() ?: throw IllegalStateException("Feed not downloaded to memory")

                        val mergedFeed = if (mergeCaller != null) {
                            mergeCaller.flatMap { it.tryMerge(feedString) }
                        } else {
                            Log.debug("No mergeCaller found in NewsFeedDownloader, using feed as-is")
                            Single.just(feedString)
                        }

                        // Parsing and saving come back to fsExecutor even if the merge completes
                        // on another thread.
                        mergedFeed.observeOn(Schedulers.from(fsExecutor))
                            .subscribeBy(
                                onError = { error ->
                                    Log.error("Unexpected error from MergeCaller: $error")
                                },
                                onSuccess = { mergedInFeedString ->
                                    val cacheableFeedString = feedTransFormer?.let {
                                        // The transformed string is what gets parsed, while both
                                        // it and the merged string are passed to the cache.
                                        it.transform(feedJson = mergedInFeedString, identifier = feedId)
                                    } ?: mergedInFeedString

                                    try {
                                        val feed = NewsFeedParser.parseNewsFeed(cacheableFeedString)
                                        val cachedFeed = feedCache.save(
                                            feed,
                                            mergedInFeedString,
                                            cacheableFeedString,
                                            download.etag
                                        )
                                        // The listener receives the value returned by save, not
                                        // the freshly parsed feed.
                                        notifyListener(cachedFeed)
                                    } catch (e: Exception) {
                                        Log.error(e)
                                        // A parse or save failure falls back to the previous
                                        // cached feed.
                                        notifyListener(feedCache.cachedFeed)
                                    }
                                }
                            )
                    } catch (e: Exception) {
                        // Only failures raised while reading the body or building the merge Single
                        // land here; errors inside the subscription go to onError.
                        Log.error(e)
                        notifyListener(feedCache.cachedFeed)
                    }
                } else {
                    notifyListener(feedCache.cachedFeed)
                }
            }
            else -> {
                notifyListener(feedCache.cachedFeed)
            }
        }
    }

}

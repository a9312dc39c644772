/*
 * Turns the raw data of several feeds into one parsed NewsFeed. The data arrives asynchronously,
 * and merging, optional transformation and parsing then run on the shared CPU pool. The outcome is
 * delivered through a SingleSubject that update returns right away.
 */
package fi.selbenix.maggio.library.localnews

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.rx.error
import fi.selbenix.common.rx.success
import fi.selbenix.maggio.library.news.FeedTransformer
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedParser
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.util.concurrent.Executor

internal class LocalNewsFeedProvider(
    private val localFeedId: String?,
    private val feedsDataProvider: FeedsDataProvider,
    private val feedsMerger: LocalNewsFeedsMerger,
    private val feedTransformer: FeedTransformer?
) {

    private val cpuPoolExecutor: Executor = ExecutorPool.cpuPoolExecutor

    fun update(): Single<NewsFeed> {
        val singleSubject: SingleSubject<NewsFeed> = SingleSubject.create()
        feedsDataProvider.feedsData().success {
            Log.debug("LocalNews: Received data from " + it.size + " feeds")
            cpuPoolExecutor.execute(
                Runnable {
                    // A null merge result means no usable script, input or output, and it ends the
                    // Single with an error that names the local feed id.
                    var result = feedsMerger.merge(it)
                    if (result == null) {
                        singleSubject.onError(Exception("Unable to merge data from feeds, local feed id: $localFeedId"))
                        return@Runnable
                    } else {
                        // The transformer replaces the merged text only when it returns non-null;
                        // otherwise the untransformed merge is parsed.
                        feedTransformer?.transform(result, localFeedId)?.let {
                            result = it
                        }

                        try {
                            singleSubject.onSuccess(NewsFeedParser.parseNewsFeed(result))
                        } catch (e: Exception) {
                            singleSubject.onError(e)
                        }
                    }
                }
            )
        }.error {
            // Failures while fetching feed data pass through unchanged.
            singleSubject.onError(it)
        }
        return singleSubject
    }
}

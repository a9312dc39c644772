/*
 * Precaches a section's articles for offline reading and reports progress as a flow. run takes
 * article ids in order: ids already in NewsCache are only marked for the section, and the rest are
 * fetched from NewsNetworking, stored, and have their assets saved. Per-article failures are
 * counted and logged without stopping the loop. Afterwards expireSectionCached runs, then a final
 * finished Progress is sent.
 */
package fi.selbenix.maggio.library.news.cache

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsNetworking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import java.net.URL

internal class SectionOfflineArticlesPrecacher(
    context: Context,
    private val articleIds: Collection<NewsArticleIdentification>,
    private val newsCache: NewsCache,
    private val newsNetworking: NewsNetworking,
    private val sectionUrl: URL,
) {

    data class Progress(
        val completed: Int,
        val failed: Int,
        val finished: Boolean,
        val remaining: Int,
    )

    private val assetSaver = SingleArticleAssetsSaver(context, newsCache, newsNetworking)
    private var started = false

    @Suppress("LongMethod")
    fun run(): Flow<Progress> = channelFlow {
        // The check runs when the flow is collected, not when run is called, so a second
        // collection of this instance trips the assertion.
        RAssert.INSTANCE.assertWithoutBlock(!started)
        started = true

        val total = articleIds.size
        val remainingIds = articleIds.toMutableList()
        var errors = 0

        // Cached articles count as completed too; e.g. total 5 with 2 remaining and 1 error gives
        // completed 2.
        fun progress(finished: Boolean = false) = Progress(
            completed = total - remainingIds.size - errors,
            failed = errors,
            finished = finished,
            remaining = remainingIds.size,
        )

        while (remainingIds.isNotEmpty()) {
            // Progress is sent before each article is handled, so it shows the state before this
            // item.
            send(progress())

            val articleId = remainingIds.removeAt(0)

            // Don't fetch data for an article we already have stored locally!
            if (newsCache.readArticle(articleId) != null) {
                newsCache.markArticleForOffline(articleId, sectionUrl)
                continue
            }

            try {
                val feedArticle = newsNetworking.articleFeedArticle(articleId).valueOrThrow()
                newsCache.keepArticleForOffline(articleId, sectionUrl, feedArticle.data)
                assetSaver.cache(feedArticle.article, articleId)
            } catch (e: Exception) {
                errors++
                Log.error { "Error handling article $articleId:" }
                Log.error(e)
            }
        }

        try {
            // A failure here is logged only and does not change failed.
            expireSectionCached(articleIds, newsCache, sectionUrl)
        } catch (e: Exception) {
            Log.error { "Error cleaning up after precaching section URL $sectionUrl" }
            Log.error(e)
        }

        send(progress(finished = true))
    }
}

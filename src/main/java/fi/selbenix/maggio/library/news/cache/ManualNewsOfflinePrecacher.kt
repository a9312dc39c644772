/*
 * Pre-caches news articles for offline reading across several feed URLs and reports combined
 * progress as a flow. The public cache() starts one concurrent child per URL from newsFeedUrls,
 * and each child runs cache(url). That call refreshes the URL's provider, waits for its first
 * updated feed and hands the article identifications to SectionOfflineArticlesPrecacher. Every
 * per-section report goes into a shared ProgressTracker keyed by URL, and after each report the
 * tracker's summed snapshot is sent downstream. The outer flow completes only when every section
 * flow has finished.
 */
package fi.selbenix.maggio.library.news.cache

import android.content.Context

import fi.selbenix.common.Scopes
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsFeedProvider
import fi.selbenix.maggio.library.news.NewsNetworking

import java.net.URL

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ManualNewsOfflinePrecacher(
    private val context: Context,
    private val newsCache: NewsCache,
    private val newsNetworking: NewsNetworking,
    private val providerFactory: (URL) -> NewsFeedProvider?,
    private val newsFeedUrls: () -> Collection<URL>,
) {

    /**
     * Each value sent is a full snapshot summed over all sections reported so far, not a delta, so
     * a collector can keep just the latest one.
     */
    suspend fun cache(): Flow<CacheProgress> {
        return channelFlow {
            val progressTracker = ProgressTracker()
            // awaitAll keeps the channelFlow open until every section has finished; an empty URL
            // collection completes the flow without emitting anything.
            newsFeedUrls().map { url ->
                async {
                    cache(url)
                        .onEach { sectionProgress -> progressTracker.handleSectionCacheProgress(sectionProgress) }
                        .collect { send(progressTracker.progress()) }
                }
            }.awaitAll()
        }
    }

    internal suspend fun cache(url: URL): Flow<SectionCacheProgress> {
        return channelFlow {
            // A URL with no provider yields an empty flow, so it never reaches the tracker and
            // counts neither as updated nor as failed.
            val provider = providerFactory(url) ?: return@channelFlow

            Scopes.main.launch { provider.update() }

            // This zero report registers the section in the tracker before its feed arrives.
            send(sectionProgress(url = url, total = 0, completed = 0, failed = 0))

            // Only the first feed emission is used; if feedUpdated completes without one, the
            // section is reported as failed below.
            val feed = provider.feedUpdated.firstOrNull()
            if (feed != null) {
                // A feed whose article list is null is treated as having no articles.
                val articleIdentifications = feed.articles
                    ?.map { article -> NewsArticleIdentification(publisherId = article.publisherId, contentHash = article.contentHash) }
                    .orEmpty()

                // The section total is rebuilt from each report: for example, 3 completed, 1
                // failed and 6 remaining give a total of 10.
                SectionOfflineArticlesPrecacher(
                    context = context,
                    articleIds = articleIdentifications,
                    newsCache = newsCache,
                    newsNetworking = newsNetworking,
                    sectionUrl = url
                ).run().collect { progress ->
                    send(
                        sectionProgress(
                            url = url,
                            total = progress.completed + progress.failed + progress.remaining,
                            completed = progress.completed,
                            failed = progress.failed,
                        ),
                    )
                }
            } else {
                send(sectionProgress(url = url, total = 0, completed = 0, failed = 0, sectionFailed = true))
            }
        }
    }

    private fun sectionProgress(url: URL, total: Int, completed: Int, failed: Int, sectionFailed: Boolean = false): SectionCacheProgress {
        return SectionCacheProgress(total, completed, failed, sectionFailed, url)
    }

    internal data class SectionCacheProgress(
        val total: Int,
        val completed: Int,
        val failed: Int,
        val sectionFailed: Boolean,
        val url: URL
    )

    data class CacheProgress(
        val total: Int,
        val completed: Int,
        val failed: Int,
        val failedSections: Int,
        val updatedSections: Set<URL>
    ) {

        companion object {

            /**
             * Starting value for the fold in ProgressTracker.progress().
             */
            val zero: CacheProgress = CacheProgress(total = 0, completed = 0, failed = 0, failedSections = 0, updatedSections = setOf())
        }
    }

    /**
     * Shared by all section coroutines, so both methods are synchronized. Each URL keeps only its
     * latest report, and progress() sums them: sections with totals 10 and 4, one of them
     * sectionFailed, give total 14 and failedSections 1. updatedSections holds every reported URL,
     * failed ones included.
     */
    internal class ProgressTracker {

        private val sections: LinkedHashMap<URL, SectionCacheProgress> = linkedMapOf()

        @Synchronized
        fun handleSectionCacheProgress(sectionCacheProgress: SectionCacheProgress) {
            sections[sectionCacheProgress.url] = sectionCacheProgress
        }

        @Synchronized
        fun progress(): CacheProgress {
            return sections.values.fold(CacheProgress.zero) { progress, sectionProgress ->
                progress.copy(
                    total = progress.total + sectionProgress.total,
                    completed = progress.completed + sectionProgress.completed,
                    failed = progress.failed + sectionProgress.failed,
                    failedSections = progress.failedSections + (if (sectionProgress.sectionFailed) 1 else 0),
                    updatedSections = progress.updatedSections + sectionProgress.url
                )
            }
        }
    }
}

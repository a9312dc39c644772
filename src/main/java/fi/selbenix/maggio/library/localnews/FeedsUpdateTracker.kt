/*
 * The tracker registers one listener per provider, starts every update, and records each report by
 * the provider's index. The shared arrays are changed under the tracker's lock. The last report
 * removes the listeners and completes the single once.
 */
package fi.selbenix.maggio.library.localnews

import fi.selbenix.common.Log
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedProviderImpl
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.io.File

/**
 * Updates the local news feeds together and gives their JSON texts (from each feed's content
 * file), in provider order, once every provider has reported. A feed that is missing or cannot be
 * read is left out.
 */
class FeedsUpdateTracker(private val providers: List<NewsFeedProviderImpl>) {
    /**
     * Indexed by provider position, so the output order follows the providers and not the order in
     * which they report.
     */
    private val results = arrayOfNulls<NewsFeed>(providers.size)
    private val reported = BooleanArray(providers.size)
    private val listeners = mutableListOf<Pair<NewsFeedProviderImpl, NewsFeedProviderImpl.NewsFeedUpdateListener>>()
    private val subject = SingleSubject.create<List<String>>()

    fun update(): Single<List<String>> {
        // With no providers no report would ever come, so the single succeeds at once with an
        // empty list.
        if (providers.isEmpty()) {
            subject.onSuccess(emptyList())
            return subject
        }
        providers.forEachIndexed { index, provider ->
            val listener = object : NewsFeedProviderImpl.NewsFeedUpdateListener {
                override fun onNewsFeedUpdated(url: String, feed: NewsFeed?) = onReport(index, feed)
            }
            // Every listener is added before any update starts, so a provider that reports at once
            // is not missed.
            synchronized(this) { listeners.add(provider to listener) }
            provider.addListener(listener)
        }
        providers.forEach { it.update() }
        return subject
    }

    private fun onReport(index: Int, feed: NewsFeed?) {
        val feeds = synchronized(this) {
            // After all providers have reported, any later report is dropped, so the subject
            // succeeds only once.
            if (reported.all { it }) return
            results[index] = feed
            reported[index] = true
            if (!reported.all { it }) return
            listeners.forEach { (provider, listener) -> provider.removeListener(listener) }
            listeners.clear()
            // The snapshot is taken under the lock. The files are then read outside it, so a slow
            // read does not block other reports.
            results.toList()
        }
        // For example, with three providers where the second reports a null feed, the single gets
        // the two texts of the first and third feeds.
        subject.onSuccess(feeds.mapNotNull { readFeedData(it) })
    }

    private fun readFeedData(feed: NewsFeed?): String? {
        val path = feed?.contentFilePath ?: return null
        return try {
            File(path).readText()
        } catch (e: Exception) {
            Log.error(e)
            null
        }
    }
}

/*
 * Runs the settings screen's offline download in its own coroutine scope and reports it as a
 * StateFlow that moves Inactive → InProgress → Done, or back to Inactive on cancel or failure.
 * cache, cancel and delete all act on the one job field. cache and cancel share the object's lock,
 * and delete cancels any download before it clears the database.
 */
package fi.selbenix.maggio.library.news.cache

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.news.NewsFeedProvider
import fi.selbenix.maggio.library.news.NewsNetworking
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The settings screen's "download news for offline reading": caches every section feed with
 * ManualNewsOfflinePrecacher, tells its progress, and cancels or deletes the cache.
 */
class SettingsNewsCache(
    context: Context,
    private val newsCache: NewsCache,
    newsNetworking: NewsNetworking,
    providerFactory: (URL) -> NewsFeedProvider?,
    newsFeedUrls: () -> Collection<URL>,
) {
    /**
     * Done keeps the last progress reported; Inactive covers never started, cancelled and failed.
     */
    sealed class CachingStatus {
        object Inactive : CachingStatus()
        data class InProgress(val progress: ManualNewsOfflinePrecacher.CacheProgress) : CachingStatus()
        data class Done(val progress: ManualNewsOfflinePrecacher.CacheProgress) : CachingStatus()
    }

    private val precacher = ManualNewsOfflinePrecacher(context, newsCache, newsNetworking, providerFactory, newsFeedUrls)
    /**
     * The SupervisorJob keeps one failed child from cancelling the scope, so later downloads and
     * deletes can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null
    private val status = MutableStateFlow<CachingStatus>(CachingStatus.Inactive)

    val cachingStatus: StateFlow<CachingStatus> get() = status

    /** The cache database's size in bytes; null for an in-memory cache. */
    val cacheSize: Long? get() = newsCache.fileSize

    /** Starts caching unless it is already running. */
    @Synchronized
    fun cache() {
        // A running download is left alone. A finished, failed or cancelled one allows a new
        // start.
        if (job?.isActive == true) return
        // Set before launching, so observers see progress at once instead of a stale Done or
        // Inactive.
        status.value = CachingStatus.InProgress(ManualNewsOfflinePrecacher.CacheProgress.zero)
        job = scope.launch {
            var last = ManualNewsOfflinePrecacher.CacheProgress.zero
            try {
                precacher.cache().collect { progress ->
                    last = progress
                    status.value = CachingStatus.InProgress(progress)
                }
                // Reached when the flow completes. If it emitted nothing, Done carries the zero
                // progress.
                status.value = CachingStatus.Done(last)
            } catch (e: Exception) {
                Log.error(e)
                // Any failure is logged and the status goes back to Inactive, so the screen can
                // offer the download again.
                status.value = CachingStatus.Inactive
            }
        }
    }

    @Synchronized
    fun cancel() {
        job?.cancel()
        job = null
        // Set at once, without waiting for the cancelled coroutine to stop.
        status.value = CachingStatus.Inactive
    }

    fun delete() {
        // The download is cancelled first, so the precacher stops writing before the rows are
        // deleted.
        cancel()
        // Runs in the background and is not waited for, so cacheSize can show the old size until
        // the delete and vacuum finish. The vacuum is what shrinks the database file.
        scope.launch {
            try {
                newsCache.deleteAll()
                newsCache.vacuum()
            } catch (e: Exception) {
                Log.error(e)
            }
        }
    }
}

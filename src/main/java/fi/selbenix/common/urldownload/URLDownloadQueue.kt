package fi.selbenix.common.urldownload

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import java.util.ArrayDeque
import java.util.Deque
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.chromium.net.CronetEngine

/**
 * This class is responsible for the execution order of URLDownload's and
 * also for keeping the number of URLDownload's being concurrently is below a
 * given max amount.
 */
@Suppress("SpellCheckingInspection", "TooGenericExceptionCaught", "unused")
class URLDownloadQueue @JvmOverloads constructor(
    private val name: String,
    context: Context,
    override val urlDownloadFactory: UrlDownloadFactory = defaultUrlDownloadFactory(),
    private val backgroundExecutor: Executor = Executors.newSingleThreadExecutor(),
    /**
     * CacheConfig instance to define how cache should be used for requests.
     */
    private val cacheConfig: CronetFactory.CacheConfig? = null,
) : IUrlDownloadQueue, CronetRequestCompletionListener {

    private val urlDownloads: Deque<URLDownload> = ArrayDeque()
    private val runningURLDownloads: MutableList<URLDownload> = ArrayList()
    private lateinit var cronetEngine: CronetEngine
    private lateinit var requestFactory: CronetRequestFactory

    private var maxConcurrency = 10

    init {
        // The HTTP client is built on backgroundExecutor. With the default single-thread executor,
        // this task runs before any later download task, so cronetEngine and requestFactory are
        // set before startNextDownload reads them.
        initHttpClient(context)
    }

    @Synchronized
    override fun queueDownload(download: URLDownload) {
        queueDownload(download, false)
    }

    /**
     * Queue a download.
     * @param download the URLDownload.
     * @param prioritize optionally set true if this download should be prioritized (queued to front of download queue).
     */
    @Synchronized
    override fun queueDownload(download: URLDownload, prioritize: Boolean) {
        // Queue state is only changed from backgroundExecutor tasks; the deque and list are not
        // synchronized collections.
        backgroundExecutor.execute {
            download.queue = this
            // Reset before enqueuing so a re-queued download starts fresh.
            download.reset()
            if (prioritize) {
                urlDownloads.addFirst(download)
            } else {
                urlDownloads.addLast(download)
            }
            startNextDownload()
        }
    }

    private fun initHttpClient(context: Context) {
        backgroundExecutor.execute {
            cronetEngine = CronetFactory.create(
                context,
                UrlDownloadQueueSettings.isCertificatePinningDisabled,
                cacheConfig
            )
            // Cronet request callbacks run on their own single thread, apart from
            // backgroundExecutor.
            val executorService: ExecutorService = Executors.newSingleThreadExecutor()
            requestFactory = CronetRequestFactory(cronetEngine, executorService, this)
        }
    }

    @Synchronized
    private fun startNextDownload() {
        backgroundExecutor.execute {
            // At the limit, nothing starts here; onDownloadCompleted frees a slot and calls this
            // again.
            if (runningURLDownloads.size >= maxConcurrency) {
                return@execute
            }
            val next = urlDownloads.pollFirst() ?: return@execute
            // Cancelled entries are dropped from the queue here, and the next entry is tried
            // instead.
            if (next.isCanceled) {
                startNextDownload()
                return@execute
            }
            next.queue = this

            Log.debug("Starting download for URL: ${next.url}")

            next.notifyListenerOnStart()
            try {
                val request = requestFactory.request(next)
                request.start()
                // Only counted as running once start() succeeds. A failed start is reported as
                // complete with the error and holds no slot.
                runningURLDownloads.add(next)
            } catch (e: Exception) {
                Log.error(e)
                next.notifyListenerOnDownloadComplete(false, e)
            }
            // Each call starts at most one download and posts another task, so the queue drains
            // without deep recursion. With 10 allowed and 15 queued, 10 start and 5 wait.
            startNextDownload()
        }
    }

    @Synchronized
    override fun cancelAllDownloads() {
        backgroundExecutor.execute {
            // Copies are taken and both lists cleared before any cancel() call, so the loops never
            // iterate a list that is being changed.
            val queued = ArrayList(urlDownloads)
            val running = ArrayList(runningURLDownloads)
            urlDownloads.clear()
            runningURLDownloads.clear()
            for (download in running) {
                download.cancel()
            }
            for (download in queued) {
                download.cancel()
            }
        }
    }

    fun cancelDownload(download: URLDownload) {
        backgroundExecutor.execute {
            Log.debug("Canceling download for URL: ${download.url}")
            runningURLDownloads.remove(download)
            urlDownloads.remove(download)
        }
    }

    override fun onDownloadCompleted(download: URLDownload) {
        backgroundExecutor.execute {
            runningURLDownloads.remove(download)
            startNextDownload()
        }
    }

    /**
     * Prioritize download with cancellation of any previously queued instances with matching URL.
     */
    @Synchronized
    override fun prioritizeDownloadWithCancellationOfPreviousInstances(download: URLDownload) {
        backgroundExecutor.execute {
            // Only queued entries with the same URL are cancelled; running ones continue.
            val downloads = ArrayList(urlDownloads)
            for (queued in downloads) {
                if (queued.url == download.url) queued.cancel()
            }
            queueDownload(download, true)
        }
    }

    /**
     * Set maximum amount of downloads being concurrently executed.
     * Note that the default should be satisfactory for most scenarios.
     * However, one might want to set this in a testing context or if
     * the concurrency in the application needs to modified for some
     * other reason.
     * @param maxConcurrentDownloads maximum amount of concurrent downloads.
     */
    override fun setMaxConcurrentDownloads(maxConcurrentDownloads: Int) {
        // Values below 1 are ignored and the previous limit is kept.
        if (maxConcurrentDownloads < 1) {
            Log.warn("1 is the minimum concurrency for URLDownloadQueue")
            return
        }
        maxConcurrency = maxConcurrentDownloads
    }

    override fun toString(): String {
        return "URLDownloadQueue{" +
            "mURLDownloads=" + urlDownloads +
            ", mRunningURLDownloads=" + runningURLDownloads +
            ", mName='" + name + '\'' +
            ", mUrlDownloadFactory=" + urlDownloadFactory +
            ", mMaxConcurrency=" + maxConcurrency +
            '}'
    }
}

/*
 * Runs issue downloads one at a time. downloadIssue either starts a download right away or appends
 * it to a waiting queue, and each started download registers its ProgressChangeHandler with the
 * local broadcast manager before it is handed to the IssueDownloader. When a download ends, fails
 * or is canceled, cleanDownload unregisters that handler, drops the entry from both collections
 * and calls continueDownloads to start the queue head. The handler and the DownloadCallbacks
 * object of one download share the handler's notifiedError flag, so a failure reaches the listener
 * once.
 */
package fi.selbenix.editions.internal.catalog

import android.content.ContentValues
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.editions.internal.service.IssueDownloader

import java.util.ArrayList
import java.util.UUID

/**
 * This is an internal class used to coordinate downloads and its progress changes and communication.
 */
internal class IssueDownloadCoordinator(context: Context, private val issueDownloaderProvider: ProviderSingleWrapper<IssueDownloader>) {
    private val broadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)

    interface DownloadProgressListener {
        fun editionDidDownload(uuid: UUID)

        fun editionDidFailDownload(uuid: UUID, error: Throwable?)

        fun editionDidFailDownloadWithNoEntitlements(uuid: UUID)

        fun editionDownloadProgress(uuid: UUID, progress: Float, downloadedBytes: Long, expectedTotalBytes: Long, completed: Boolean)

        fun editionWillStartDownload(uuid: UUID)
    }

    /**
     * Handle returned to callers for one issue; cancel marks it canceled and then runs the
     * coordinator's cancel action, which asks the downloader to cancel and then cleans up locally.
     */
    class Download(val uuid: UUID,
                   val downloadValues: ContentValues,
                   val downloadCallbacks: IssueDownloader.DownloadCallbacks,
                   val progressChangeHandler: ProgressChangeHandler,
                   private val cancelFunction: () -> Unit) : Cancelable {
        override var isCanceled: Boolean = false
            private set

        override fun cancel() {
            isCanceled = true
            cancelFunction()
        }
    }

    /**
     * Issues already handed to the downloader; a download is only started when this map is empty,
     * so it holds at most one entry.
     */
    private val downloadingIssues = mutableMapOf<UUID, Download>()
    /**
     * Waiting downloads in arrival order; continueDownloads always takes the head next.
     */
    private val queue = ArrayList<Download>()

    /**
     * Calling this for a uuid that is in neither collection only tries to start the next queued
     * download.
     */
    private fun cleanDownload(uuid: UUID) {
        downloadingIssues[uuid]?.also { download ->
            val intentReceiver = download.progressChangeHandler

            // Pairs with the registration in startDownload so the finished download's receiver
            // stops getting broadcasts.
            broadcastManager.unregisterReceiver(intentReceiver)
            downloadingIssues.remove(uuid)
        }

        queue.find { it.uuid == uuid }?.also {
            val intentReceiver = it.progressChangeHandler
            broadcastManager.unregisterReceiver(intentReceiver)
            queue.remove(it)
        }

        // Starts the queue head if removing this entry left nothing running.
        continueDownloads()
    }

    private fun continueDownloads() {
        if (downloadingIssues.isNotEmpty()) {
            return
        } else {
            val next = queue.firstOrNull() ?: return
            queue.remove(next)
            startDownload(next)
        }
    }

    /**
     * Resolved on each access; when the provider yields null, startDownload still registers the
     * handler and records the download, but nothing is downloaded and the queue stays blocked
     * behind it.
     */
    private val issueDownloader: IssueDownloader?
        get() = issueDownloaderProvider.get()

    private fun startDownload(download: Download) {
        val progressChangeHandler = download.progressChangeHandler

        // Registered before the download is handed over, so broadcasts sent right after the start
        // are not missed.
        broadcastManager.registerReceiver(progressChangeHandler, ProgressChangeHandler.progressFilter)

        downloadingIssues[download.uuid] = download
        issueDownloader?.download(download.uuid, download.downloadValues, download.downloadCallbacks)
    }

    /**
     * An existing uncanceled download for the same UUID is returned as is, and the given values
     * and listener are then ignored.
     */
    fun downloadIssue(issueID: UUID, downloadValues: ContentValues, listener: DownloadProgressListener): Cancelable {
        val existingDownload = downloadingIssues[issueID] ?: queue.find { it.uuid == issueID }

        // Reuse a running or queued download of the same issue instead of starting another one
        if (existingDownload != null && !existingDownload.isCanceled) {
            return existingDownload
        }

        val cleanDownloadAction: () -> Unit = { cleanDownload(issueID) }

        val intentReceiver = ProgressChangeHandler(issueID, listener, cleanDownloadAction)

        val downloadCallbacks = object : IssueDownloader.DownloadCallbacks {
            // Keeps the no-entitlement and process-finished callbacks from cleaning up the same
            // download twice.
            var cleaned = false
            var onIssueReadyReceived = false

            override fun onIssueDownloadFailedWithNoEntitlements(uuid: UUID) {
                Log.debug { "uuid: $uuid" }
                if (!cleaned) {
                    this@IssueDownloadCoordinator.cleanDownload(uuid)
                    cleaned = true
                }
                listener.editionDidFailDownloadWithNoEntitlements(uuid)
            }

            override fun onIssueReady(uuid: UUID, intent: Intent?) {
                Log.debug { "uuid: $uuid" }
                onIssueReadyReceived = true
            }

            override fun onDownloadProcessFinished(uuid: UUID, cancelled: Boolean, e: Throwable?) {
                Log.debug { "uuid: $uuid, cancelled: $cancelled, error: $e" }

                // A finish without ISSUE_READY and without cancellation counts as a failure; when
                // e is null a generic exception is reported instead.
                if (!onIssueReadyReceived && !cancelled) {
                    if (!cleaned) {
                        this@IssueDownloadCoordinator.cleanDownload(uuid)
                        cleaned = true
                    }
                    // Notify the listener unless an error has already been reported for this download
                    if (!intentReceiver.notifiedError) {
                        intentReceiver.notifiedError = true
                        listener.editionDidFailDownload(uuid, e ?: Exception("Download completed with an unknown error"))
                    }
                }
            }
        }

        // Queue whenever anything is running or waiting, so a new request never overtakes queued
        // ones.
        val mustQueue = downloadingIssues.isNotEmpty() || queue.isNotEmpty()

        // Run by Download.cancel; the local cleanup runs after the downloader is asked to cancel,
        // whether the item was running or only queued.
        val cancelItem: () -> Unit = {
            val onlyQueued = false

            issueDownloader?.cancelDownload(issueID, onlyQueued)
            cleanDownload(issueID)
        }

        val download = Download(issueID, downloadValues, downloadCallbacks, intentReceiver, cancelItem)

        if (mustQueue) {
            queue.add(download)
        } else {
            startDownload(download)
        }

        // Starts the queue head if nothing is running at this point, for example when the download
        // just started was already cleaned up during startDownload.
        if (downloadingIssues.isEmpty()) {
            continueDownloads()
        }

        return download
    }
}

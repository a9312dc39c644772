/*
 * Downloads editions and turns a downloaded edition into the reader's launch intent, tracking each
 * download in progress by UUID in an in-memory map. download() either goes straight to prepare()
 * when the ready marker is on disk, or starts a main-thread coroutine that gets the download info
 * by bridging an Rx subscription, then fetches and unpacks on the IO dispatcher, then prepares.
 * cancelDownload, deleteIssue and deleteAllIssues act only through that map and the on-disk state
 * provider. The map is read and changed only from main-thread code, so its users need no locking.
 * The ready marker is what tells a complete edition from a partial one.
 */
package fi.selbenix.editions.internal.service

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import fi.selbenix.ads.AdManager
import fi.selbenix.common.IOUtils
import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.StorageOption
import fi.selbenix.editions.DownloadInfoException
import fi.selbenix.editions.IssueDownloaderConfigProvider
import fi.selbenix.editions.internal.entitlements.DownloadInfo
import fi.selbenix.editions.internal.entitlements.EditionsDownloadInfoProvider
import fi.selbenix.editions.internal.event.EventWriter
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.util.DataStorage
import fi.selbenix.maggio.reader.IssueReadingActivity
import fi.selbenix.maggio.reader.Maggio
import java.io.File
import java.net.HttpURLConnection
import java.util.Date
import java.util.UUID
import java.util.zip.ZipInputStream
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Downloads an edition and prepares it for the reader. download() fetches the edition's download
 * info (with the user's token unless the edition is free), downloads its archive and unpacks it
 * into <storage>/issues/<uuid>, writes the readyToBePreparedForPresentation marker, then hands
 * the reader's intent to the callbacks; an edition already on disk is only prepared. The steps are
 * broadcast locally as the "IssueDownloader-Action-*" actions for the issue's UUID. Called on the
 * main thread; callbacks come on the main thread.
 */
internal class IssueDownloader(
    private val context: Context,
    private val storageLocation: StorageOption,
    private val configProvider: IssueDownloaderConfigProvider,
    private val eventListener: EventListener,
    private val errorHandler: ErrorHandler,
    private val maggioConfigurator: MaggioConfigurator,
    private val onDiskEditionsProvider: OnDiskEditionsProvider,
    private val downloadInfoProvider: EditionsDownloadInfoProvider,
    private val eventWriter: EventWriter,
) {
    /**
     * Of these, this class calls only onDownloadBegan, onDownloadCompleted (with the byte count),
     * onDownloadFailed, onDownloadCancelled, onDownloadedIssueIsReadyToRead and
     * onProcessingCompleted, all on the main thread.
     */
    interface EventListener {
        fun onDownloadBegan(issueValues: ContentValues)
        fun onDownloadCancelled(issueValues: ContentValues)
        fun onDownloadCompleted(issueValues: ContentValues, value: Long)
        fun onDownloadFailed(issueValues: ContentValues)
        fun onDownloadResumed(issueValues: ContentValues)
        fun onDownloadedIssueIsReadyToRead(issueValues: ContentValues)
        fun onProcessingCompleted(issueValues: ContentValues)
        fun onProcessingResumed(issueValues: ContentValues)
        fun onProcessingStopped(issueValues: ContentValues)
    }

    /**
     * Gets every download failure except missing entitlements, right after onDownloadFailed.
     */
    fun interface ErrorHandler {
        fun onError(issueValues: ContentValues, error: Throwable)
    }

    /** Lets the host configure the reader before an edition opens. */
    fun interface MaggioConfigurator {
        fun configure(maggio: Maggio)
    }

    /**
     * onDownloadProcessFinished ends a ready edition (false, null), a failed download (false,
     * error) or a cancelled one (true, null); a download that fails for missing entitlements gets
     * only onIssueDownloadFailedWithNoEntitlements.
     */
    interface DownloadCallbacks {
        fun onIssueReady(uuid: UUID, intent: Intent?)
        fun onIssueDownloadFailedWithNoEntitlements(uuid: UUID)
        fun onDownloadProcessFinished(uuid: UUID, cancelled: Boolean, error: Throwable?)
    }

    /**
     * job is filled in right after the coroutine is launched, so cancelDownload can stop it.
     */
    private class Download(val values: ContentValues, val callbacks: DownloadCallbacks, var job: Job? = null)

    /**
     * Holds only downloads in flight: an entry is removed before prepare(), on failure and on
     * cancel.
     */
    private val downloads = mutableMapOf<UUID, Download>()
    private val broadcastManager = LocalBroadcastManager.getInstance(context)

    /**
     * Null when no storage is available for editions.
     */
    private fun issueDir(uuid: UUID): File? = DataStorage.issueDownloadDir(context, storageLocation, uuid.toString())

    /**
     * A finished edition is prepared again even if it is listed; a second call for a UUID already
     * downloading is ignored and its callbacks are never called.
     */
    fun download(uuid: UUID, values: ContentValues, callbacks: DownloadCallbacks) {
        val dir = issueDir(uuid)
        if (dir != null && File(dir, READY_MARKER).exists()) {
            prepare(uuid, dir, values, callbacks)
            return
        }
        if (downloads.containsKey(uuid)) return
        val download = Download(values, callbacks)
        downloads[uuid] = download
        download.job = Scopes.main.launch {
            try {
                // Inside the try, so missing storage is reported through the normal failure path.
                checkNotNull(dir) { "No storage for editions" }
                broadcast(uuid, "DOWNLOAD_STARTING")
                eventListener.onDownloadBegan(values)
                val info = downloadInfo(values)
                val size = withContext(Dispatchers.IO) { fetchAndUnpack(uuid, info, dir) }
                broadcast(uuid, "DOWNLOAD_COMPLETED")
                eventListener.onDownloadCompleted(values, size)
                onDiskEditionsProvider.updateOnDiskStateForIssue(uuid, true, true, Date())
                // Removed before prepare(), so a later cancelDownload no longer touches an edition
                // that is already complete.
                downloads.remove(uuid)
                eventListener.onDownloadedIssueIsReadyToRead(values)
                prepare(uuid, dir, values, callbacks)
            } catch (e: CancellationException) {
                // Rethrown so the failure callbacks don't run; cancelDownload has already done the
                // cleanup and reported the cancel.
                throw e
            } catch (e: Throwable) {
                downloads.remove(uuid)
                // Partial files are removed; the marker is never written on failure, so the next
                // download() starts again from scratch.
                dir?.let { withContext(Dispatchers.IO) { it.deleteRecursively() } }
                // Any DownloadInfoException other than Network or Unknown counts as lacking
                // entitlements: no log, no error broadcast and no finish callback.
                if (e is DownloadInfoException && e !is DownloadInfoException.Network && e !is DownloadInfoException.Unknown) {
                    callbacks.onIssueDownloadFailedWithNoEntitlements(uuid)
                } else {
                    Log.error(e)
                    eventListener.onDownloadFailed(values)
                    errorHandler.onError(values, e)
                    broadcast(uuid, "ISSUE_OPEN_FAILED") { putExtra("IssueDownloader-Extra-MESSAGE", e.message) }
                    callbacks.onDownloadProcessFinished(uuid, false, e)
                }
            }
        }
    }

    /**
     * The edition's guid and free flag go to the provider; a missing flag counts as not free,
     * because null == true is false.
     */
    private suspend fun downloadInfo(values: ContentValues): DownloadInfo = suspendCancellableCoroutine { continuation ->
        val disposable = downloadInfoProvider
            .downloadInfo(values.getAsString("guid"), values.getAsBoolean("is_available_free") == true)
            .subscribe({ continuation.resume(it) }, { continuation.resumeWithException(it) })
        // Cancelling the coroutine disposes the subscription, so a late result is dropped.
        continuation.invokeOnCancellation { disposable.dispose() }
    }

    /** Downloads the archive, broadcasting the progress, and unpacks it; returns its size. */
    private suspend fun fetchAndUnpack(uuid: UUID, info: DownloadInfo, dir: File): Long {
        // Clears anything left by an earlier attempt before writing the archive.
        dir.deleteRecursively()
        dir.mkdirs()
        val archive = File(dir, "archive.zip")
        val connection = info.archiveUrl.openConnection() as HttpURLConnection
        var downloaded = 0L
        try {
            // Any status outside 2xx aborts; the finally still disconnects.
            if (connection.responseCode !in 200..299) throw Exception("Archive download failed with status ${connection.responseCode}")
            // contentLengthLong is -1 when the length is unknown, which makes every percent 0.
            val expected = connection.contentLengthLong.toFloat()
            var lastPercent = -1
            connection.inputStream.use { input ->
                archive.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        // Checked for each 16 KiB chunk, so a cancel stops the transfer within one
                        // read.
                        kotlin.coroutines.coroutineContext.ensureActive()
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        downloaded += count
                        // For example, 500,000 of 2,000,000 bytes gives 25. A broadcast goes out
                        // only when the percent changes, so a known length gives at most 101 of
                        // them.
                        val percent = if (expected > 0) (downloaded * 100 / expected).toInt() else 0
                        if (percent != lastPercent) {
                            lastPercent = percent
                            val done = downloaded.toFloat()
                            // Each progress broadcast is sent from the main thread, and the read
                            // loop waits until it has gone out.
                            withContext(Dispatchers.Main) {
                                broadcast(uuid, "DOWNLOAD_PROGRESS_CHANGE") {
                                    putExtra("IssueDownloader-Extra-PROGRESS", percent)
                                    putExtra("IssueDownloader-Extra-PROGRESS_DOWNLOADED_BYTES", done)
                                    putExtra("IssueDownloader-Extra-PROGRESS_EXPECTED_BYTES", expected)
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
        ZipInputStream(archive.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entry ->
                kotlin.coroutines.coroutineContext.ensureActive()
                val file = File(dir, entry.name)
                // Rejects entries that resolve outside dir; "../x" fails the check, while
                // "a/b.html" passes it.
                if (file.canonicalPath != dir.canonicalPath && !file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) throw Exception("Invalid archive entry: ${entry.name}")
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    file.parentFile?.mkdirs()
                    file.outputStream().use { zip.copyTo(it) }
                }
            }
        }
        // The marker is created only after every entry is written and no cancel has come, so
        // download() can trust it as proof of a complete edition.
        kotlin.coroutines.coroutineContext.ensureActive()
        archive.delete()
        File(dir, READY_MARKER).createNewFile()
        return downloaded
    }

    /** Hands the reader's intent for a downloaded edition to the callbacks. */
    private fun prepare(uuid: UUID, dir: File, values: ContentValues, callbacks: DownloadCallbacks) {
        // The shared reader instance is configured again, and given the event writer, on every
        // prepare.
        val maggio = Maggio.getInstance()
        maggioConfigurator.configure(maggio)
        maggio.setEventWriter(eventWriter)
        val intent = Intent(context, IssueReadingActivity::class.java)
            .putExtra(IssueReadingActivity.EXTRA_ISSUE_UUID, uuid.toString())
            .putExtra(IssueReadingActivity.EXTRA_ISSUE_DIRECTORY, dir.absolutePath)
            .putExtra(IssueReadingActivity.EXTRA_TITLE, values.getAsString("name"))
        eventListener.onProcessingCompleted(values)
        broadcast(uuid, "ISSUE_READY")
        // onIssueReady always comes before the finish callback.
        callbacks.onIssueReady(uuid, intent)
        callbacks.onDownloadProcessFinished(uuid, false, null)
    }

    fun cancelDownload(uuid: UUID, onlyQueued: Boolean) {
        val download = downloads[uuid] ?: return
        // With onlyQueued, a download whose job is already active is left running.
        if (onlyQueued && download.job?.isActive == true) return
        downloads.remove(uuid)
        // The job's catch rethrows the cancellation, so only this method reports the outcome, as
        // cancelled.
        download.job?.cancel()
        issueDir(uuid)?.deleteRecursively()
        eventListener.onDownloadCancelled(download.values)
        broadcast(uuid, "STOPPED")
        download.callbacks.onDownloadProcessFinished(uuid, true, null)
    }

    /** Stops any download of the edition and marks it as no longer on disk; cleanIssueDownloadDir deletes its files. */
    fun deleteIssue(uuid: UUID) {
        // The edition's files stay on disk; only its on-disk state is cleared.
        cancelDownload(uuid, false)
        onDiskEditionsProvider.updateOnDiskStateForIssue(uuid, false, false, null)
    }

    fun deleteAllIssues(onlyDownloading: Boolean) {
        // The keys are copied because cancelDownload removes entries from the map while it is
        // iterated.
        downloads.keys.toList().forEach { cancelDownload(it, false) }
        if (onlyDownloading) return
        // Unless onlyDownloading is set, every edition on disk is also marked as gone; no files
        // are deleted here.
        onDiskEditionsProvider.onDiskEditions.keys.forEach {
            onDiskEditionsProvider.updateOnDiskStateForIssue(it, false, false, null)
        }
    }

    /** Deletes the edition's files (its ads live among them) in the background, then calls completion. */
    fun cleanIssueDownloadDir(context: Context, issueId: String, adManager: AdManager, completion: IOUtils.DeleteCompletion) {
        // Uses the given context rather than the field; with no storage dir nothing is deleted,
        // but completion is still called.
        val dir = DataStorage.issueDownloadDir(context, storageLocation, issueId)
        Scopes.main.launch {
            withContext(Dispatchers.IO) {
                dir?.deleteRecursively()
            }
            completion.onDeletionCompleted()
        }
    }

    /** Deletes what is left in the issues folder. */
    fun cleanIssueCacheDir(context: Context) {
        // Without storage there is nothing to delete and no coroutine is started.
        val dir = DataStorage.issuesCacheDir(context, storageLocation) ?: return
        Scopes.main.launch { withContext(Dispatchers.IO) { dir.deleteRecursively() } }
    }

    /**
     * The extras block runs after the UUID extra is added, so it can add more extras to the same
     * intent.
     */
    private fun broadcast(uuid: UUID, action: String, extras: Intent.() -> Unit = {}) {
        broadcastManager.sendBroadcast(
            Intent("IssueDownloader-Action-$action").putExtra("IssueDownloader-Extra-UUID", uuid.toString()).apply(extras)
        )
    }

    private companion object {
        /**
         * An empty file at the issue dir's root that marks the unpacking as finished.
         */
        const val READY_MARKER = "readyToBePreparedForPresentation"
    }
}

/*
 * Receives the downloader's local broadcasts for one issue, ignores those whose UUID extra names
 * another issue, and turns each action into a DownloadProgressListener call. ISSUE_READY,
 * ISSUE_OPEN_FAILED and STOPPED also run downloadEnded, which the coordinator wires to its cleanup
 * so the next queued issue can start. expectedTotalBytes keeps the first positive expected size
 * seen in the current download. notifiedError is shared with the coordinator's callbacks so that
 * one failure is reported only once.
 */
package fi.selbenix.editions.internal.catalog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import fi.selbenix.common.Log
import fi.selbenix.common.extensions.ifNotNullOrBlank

import java.util.UUID

internal class ProgressChangeHandler(private val issueId: UUID,
                                     private val listener: IssueDownloadCoordinator.DownloadProgressListener,
                                     private val downloadEnded: () -> Unit) : BroadcastReceiver() {

    /**
     * 0 means the expected size is not yet known; progress events report 0 until a positive value
     * arrives.
     */
    private var expectedTotalBytes: Long = 0L

    companion object {
        /**
         * Builds a new filter on each access, covering all six actions handled in onReceive.
         */
        @JvmStatic
        val progressFilter: IntentFilter
            get() = IntentFilter("IssueDownloader-Action-DOWNLOAD_PROGRESS_CHANGE").apply {
                addAction("IssueDownloader-Action-ISSUE_OPEN_FAILED")
                addAction("IssueDownloader-Action-ISSUE_READY")
                addAction("IssueDownloader-Action-STOPPED")
                addAction("IssueDownloader-Action-DOWNLOAD_STARTING")
                addAction("IssueDownloader-Action-DOWNLOAD_COMPLETED")
            }
    }

    /**
     * Set by this handler or by the coordinator's process-finished callback, whichever reports a
     * failure first.
     */
    var notifiedError = false

    private fun onDownloadEnded() {
        downloadEnded.invoke()

        // Reset the expected total bytes for the next download
        expectedTotalBytes = 0
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Intents without the UUID extra are dropped; a malformed value makes UUID.fromString
        // throw.
        val issueIdExtra = intent.getStringExtra("IssueDownloader-Extra-UUID")?.let { UUID.fromString(it) } ?: return
        if (issueId != issueIdExtra) {
            // Not our issue
            return
        }
        Log.verbose { "issue id: $issueIdExtra, action: $action" }
        when (action) {
            "IssueDownloader-Action-DOWNLOAD_STARTING" -> {
                // Reset the expected total bytes to 0 and notify start of download
                expectedTotalBytes = 0
                listener.editionWillStartDownload(issueIdExtra)
            }
            "IssueDownloader-Action-ISSUE_READY" -> {
                onDownloadEnded()
                listener.editionDidDownload(issueIdExtra)
            }
            "IssueDownloader-Action-DOWNLOAD_PROGRESS_CHANGE" -> {
                // The percent arrives as an int and is scaled to a fraction, e.g. 45 becomes
                // 0.45f; byte counts arrive as floats and are truncated to Long.
                val progressExtra = intent.getIntExtra("IssueDownloader-Extra-PROGRESS", 0)
                val progressDownloadedBytesExtra = intent.getFloatExtra("IssueDownloader-Extra-PROGRESS_DOWNLOADED_BYTES", 0f).toLong()
                val progressExpectedBytesExtra = intent.getFloatExtra("IssueDownloader-Extra-PROGRESS_EXPECTED_BYTES", 0f).toLong()

                // Latches the first positive expected size, so later different values are ignored
                // until the counter is reset.
                if (expectedTotalBytes == 0L && progressExpectedBytesExtra > 0) {
                    expectedTotalBytes = progressExpectedBytesExtra
                }
                listener.editionDownloadProgress(issueIdExtra, progressExtra / 100.0f, progressDownloadedBytesExtra, expectedTotalBytes, false)
            }
            "IssueDownloader-Action-DOWNLOAD_COMPLETED" -> {
                // Completion reports the latched size as both the downloaded and the expected
                // bytes; if no size was ever seen, both are 0.
                listener.editionDownloadProgress(issueIdExtra, 1f, expectedTotalBytes, expectedTotalBytes, true)
                expectedTotalBytes = 0L
            }
            "IssueDownloader-Action-ISSUE_OPEN_FAILED" -> {
                // Cleanup runs before the listener is told, so the next queued download may
                // already have started.
                onDownloadEnded()

                val downloadErrorMessage = intent.getStringExtra("IssueDownloader-Extra-MESSAGE").ifNotNullOrBlank()
                val downloadError = downloadErrorMessage?.let { Exception(it) }
                if (!notifiedError) {
                    listener.editionDidFailDownload(issueIdExtra, downloadError)
                    notifiedError = true
                }
            }
            "IssueDownloader-Action-STOPPED" -> {
                // STOPPED only ends the download and sends nothing to the listener.
                onDownloadEnded()
            }
        }
    }
}

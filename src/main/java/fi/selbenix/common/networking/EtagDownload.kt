package fi.selbenix.common.networking

import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload

/**
 * ETag-powered downloading. ETag is a versioning mechanism used by the HTTP protocol.
 * The ETag can be used to prevent network transfers for unchanged resources.
 * To get a resource with ETag, the client has to first download the resource once.
 * The response for this first download will include an ETag. The client can persist that ETag.
 * In the next attempt to download the same resource, a subsequent request will contain the ETag that was persisted.
 * The server will only deliver a resource if the ETag no longer matches. Otherwise, it will simply return a 304 reponse.
 *
 * Remember to persist the ETag in the client.
 */
class EtagDownload(private val download: URLDownload, private val downloadQueue: IUrlDownloadQueue) {
    interface Delegate {
        var etag: String?
        fun onDownloadCompleted(download: URLDownload, result: Result)
    }

    enum class Result {
        SUCCESS,
        NOT_MODIFIED,
        FAILED
    }

    companion object {
        /**
         * Only 200 or 206 with success counts as SUCCESS. 304 is NOT_MODIFIED whatever success
         * says. Anything else, e.g. 500, is FAILED.
         */
        fun result(download: URLDownload, success: Boolean): Result {
            val isOk = download.httpStatusCode == 200
            val isPartial = download.httpStatusCode == 206
            val isNotModified = download.httpStatusCode == 304

            return when {
                (success && (isOk || isPartial)) -> Result.SUCCESS
                (isNotModified) -> Result.NOT_MODIFIED
                else -> Result.FAILED
            }
        }
    }

    private var isDownloading = false

    fun download(delegate: Delegate) {
        // Prevent usage error loops. A repeated download is pending until the first download attempt has finished.
        if (isDownloading) {
            return
        }
        isDownloading = true

        val etag = delegate.etag
        // Sends the stored ETag so the server can answer 304 when the resource has not changed.
        download.setRequestHeader("If-None-Match", etag)
        // Resume is turned off, so each attempt is a fresh conditional request.
        download.setCanTryResume(false)

        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(completedDownload: URLDownload, success: Boolean, e: Exception?) {
            isDownloading = false
            val result = Companion.result(completedDownload, success)

            // The stored ETag changes only on SUCCESS. NOT_MODIFIED and FAILED keep the previous
            // one.
            if (result == Result.SUCCESS) {
                delegate.etag = completedDownload.etag
            }

            if (result == Result.FAILED) {
                // A failure with no exception, e.g. a 404, is still logged, with its status code.
                Log.error(e ?: Exception("Unknown error in download. HTTP status code: ${completedDownload.httpStatusCode}"))
            }
            delegate.onDownloadCompleted(completedDownload, result)
            }
        })
        downloadQueue.queueDownload(download)
    }
}

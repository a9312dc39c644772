package fi.selbenix.common.urldownload

import org.chromium.net.CronetException
import org.chromium.net.UrlResponseInfo

/**
 * Retries a failed request a few times (timeouts, network errors, an unsatisfiable resume range),
 * and tells whether a file download already lies complete on disk.
 */
internal class CronetRetryHandler(
    private val download: URLDownload,
    private val restart: (CronetRetryHandler) -> Unit,
) {
    private var retries = 0

    fun retryRequest(exception: CronetException): (() -> Unit)? {
        if (download.isCanceled || retries >= MAX_RETRIES) return null
        retries++
        return { restart(this) }
    }

    /** Redirects are followed by the engine, cookies included; no replay is needed. */
    fun cookieRedirectRequest(info: UrlResponseInfo?, newLocationUrl: String?): (() -> Unit)? = null

    fun isFullFileOnDisk(contentLength: Long): Boolean {
        val file = download.destinationFile ?: return false
        return download.checkForFullFileInNextRetry() && contentLength > 0 && file.length() == contentLength
    }

    companion object {
        private const val MAX_RETRIES = 2
    }
}

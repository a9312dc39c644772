/*
 * Holds a finished download in memory as its bytes, its HTTP status code and a function that looks
 * up response headers on request.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.urldownload.URLDownload

/**
 * The generated equals and hashCode compare bytes and getHeader by reference, so two responses
 * with the same content are not equal.
 */
data class URLDownloadMemoryResponse(val bytes: ByteArray, private val getHeader: (String) -> String?, val statusCode: Int) {
    fun responseHeader(name: String): String? {
        return getHeader(name)
    }

    companion object {
        fun make(download: URLDownload): URLDownloadMemoryResponse {
            // The header lambda keeps the download referenced, so each responseHeader call reads
            // from it.
            return URLDownloadMemoryResponse(download.downloadedBytes, { name -> download.getResponseHeader(name) }, download.httpStatusCode)
        }
    }
}

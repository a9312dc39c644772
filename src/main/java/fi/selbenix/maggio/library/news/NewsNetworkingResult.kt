/*
 * Sealed outcome of a news request, as a stream with its MIME type, an exception, a content
 * failure or an HTTP status code.
 */
package fi.selbenix.maggio.library.news

import java.io.InputStream

sealed class NewsNetworkingResult {
    data class Ok(
        val content: InputStream,
        val mimeType: String,
    ) : NewsNetworkingResult()

    data class DownloadError(
        val exception: Exception,
    ) : NewsNetworkingResult()

    /**
     * Carries no data, so one shared object stands for every content failure.
     */
    data object ContentError : NewsNetworkingResult()

    data class HttpError(
        val responseCode: Int,
    ) : NewsNetworkingResult()
}

/*
 * Turns the callback-based download queue into suspending calls. The request's method, headers,
 * content type, body and timeout are copied onto a memory download, and a listener resumes the
 * waiting coroutine with the response or an exception. The download is queued only after the
 * listener and the cancellation hook are attached.
 */
package fi.selbenix.common.coroutines

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.URLDownloadMemoryResponse
import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setContentType
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class UrlAsyncFactory(private val queue: IUrlDownloadQueue) {
    /** Shorthand method for downloading url to memory. */
    suspend fun makeMemory(url: String) = makeMemory(URLDownloadRequest(URL(url)))

    /**
     * Downloads the given request to memory, suspending until the download completes.
     * Cancelling the coroutine cancels the download.
     */
    suspend fun makeMemory(
        request: URLDownloadRequest
    ): URLDownloadMemoryResponse =
        suspendCancellableCoroutine { continuation ->
            val download = queue.urlDownloadFactory.downloadToMemory(request.url)

            download.requestMethod = request.method
            request.headers?.let { headers ->
                for (entry in headers) {
                    download.setRequestHeader(entry.key, entry.value)
                }
            }

            request.contentType?.let { contentType -> download.setContentType(contentType) }
            request.bytesToUpload?.let { bytes -> download.setBytesToUpload(bytes) }
            request.timeoutInMilliseconds?.let { millis ->
                download.callTimeout = millis.toInt()
            }

            // The listener is set before queueing, so a download that completes quickly still
            // reaches this coroutine.
            download.setListener(
                object : URLDownload.Listener() {
                    override fun onCompletion(task: URLDownload, finished: Boolean, error: Exception?) {
                        // Once the coroutine is cancelled, its continuation is already finished,
                        // so a late completion is dropped instead of resuming it a second time.
                        if (!continuation.isCancelled) {
                            if (finished) {
                                continuation.resume(URLDownloadMemoryResponse.make(task))
                            } else {
                                // An unfinished download becomes an exception that carries the URL
                                // and the error's message; that message reads null when no error
                                // was passed.
                                continuation.resumeWithException(
                                    Exception("Download failed: ${request.url} - ${error?.localizedMessage}")
                                )
                            }
                        }
                    }
                }
            )

            // Cancelling the coroutine also cancels the download, so the download does not keep
            // running for a caller that has gone away.
            continuation.invokeOnCancellation { download.cancel() }
            // This is queued last, once the listener and cancellation hook are in place.
            queue.queueDownload(download)
        }
}

/*
 * Drives one URLDownload through Cronet's callback sequence. When the response starts, it records
 * status, headers, ETag and length. It then either cancels early with a recorded reason, or opens
 * a file or in-memory output and loops reads until success or failure. Every terminal callback
 * tells timeoutHandler the request ended and closes the output before checking for a user cancel.
 * Failures go to retryHandler, which may return a handle that restarts the request; otherwise the
 * download and listener are notified. Instances come from callback(), which returns null when the
 * destination's parent directory cannot be created.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.Log
import fi.selbenix.common.utils.MapExtensionsKt.getCaseInsensitive

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URL
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.WritableByteChannel

import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

/**
 * A class that makes [UrlRequest.Callback]'s methods easier to read.
 */
internal class CronetRequestCallback private constructor(
    private val download: URLDownload,
    private val retryHandler: CronetRetryHandler,
    private val timeoutHandler: CronetRequestTimeoutHandler,
    private var listener: CronetRequestCompletionListener,
) : UrlRequest.Callback() {

    /**
     * Wraps outputStream; stays null until prepareDownload runs, so reads arriving earlier write
     * nothing.
     */
    private var receiveChannel: WritableByteChannel? = null
    /**
     * Accumulated across all reads of this request for progress reporting.
     */
    private var receivedBytes = 0L
    /**
     * Stays 0 when the response has no Content-Length header.
     */
    private var contentLength = 0L
    private var outputStream: OutputStream? = null
    /**
     * Set just before request.cancel() so Cronet's onCanceled can tell why. Null means the cancel
     * came from elsewhere, such as a timeout or a redirect handled by retryHandler.
     */
    private var cancelReason: CancelReason? = null

    private fun onRedirectReceivedMessage(newLocationUrl: String?) =
        "Redirect: ${download.url} -> $newLocationUrl"

    private fun onResponseStartedMessage(info: UrlResponseInfo?) =
        "${download.url}: $info"

    private fun onCanceledMessage() = "Failing request due to unsatisfiable range."

    override fun onFailed(request: UrlRequest?, info: UrlResponseInfo?, cronetException: CronetException) {
        timeoutHandler.didComplete()
        // Output is closed first, so file bytes are flushed and in-memory bytes captured before
        // any retry or failure report.
        outputStream.cleanUp()
        if (download.isCanceled) return
        val handle = retryHandler.retryRequest(cronetException)
        if (handle != null) {
            // A non-null handle means retryHandler restarts the download, so the listener is not
            // notified for this attempt.
            handle()
        } else {
            Log.debug { "Download failed for URL: ${download.url}" }
            download.notifyListenerOnDownloadComplete(false, cronetException)
            listener.onDownloadCompleted(download)
        }
    }

    override fun onReadCompleted(request: UrlRequest?, info: UrlResponseInfo?, byteBuffer: ByteBuffer?) {
        timeoutHandler.didRead()
        if (download.isCanceled) {
            request?.cancel()
            return
        }
        // Write to outputStream
        try {
            // Cronet filled the buffer up to its position. flip makes those bytes readable, and
            // after the write, position equals the byte count. Example: 1000 bytes filled gives
            // limit 1000, position 0, then position 1000 after the write, adding 1000 to
            // receivedBytes.
            byteBuffer?.flip()
            receiveChannel?.write(byteBuffer)
        } catch (ioe: IOException) {
            Log.error(ioe)
            throw ioe
        }

        receivedBytes += byteBuffer?.position() ?: 0

        download.onProgressUpdate(receivedBytes, contentLength)

        // Resets the buffer and re-arms the read loop; Cronet answers with another onReadCompleted
        // or with onSucceeded.
        byteBuffer?.clear()
        request?.read(byteBuffer)
    }

    override fun onRedirectReceived(request: UrlRequest?, info: UrlResponseInfo?, newLocationUrl: String?) {
        timeoutHandler.didReceiveResponse()
        if (download.isCanceled) {
            request?.cancel()
            return
        }
        Log.verbose { onRedirectReceivedMessage(newLocationUrl) }
        // Stays null when either URL is missing, in which case the redirect is not blocked. A
        // false result, such as an https-to-http redirect, aborts by throwing.
        val urlsHaveSameProtocols = info?.url?.let { oldLocationUrl ->
            newLocationUrl?.let { shouldAllowRedirect(URL(oldLocationUrl), it) }
        }
        if (urlsHaveSameProtocols != null && !urlsHaveSameProtocols) {
            throw IOException("HTTP scheme changed, not allowing redirect")
        }
        // When a handle is returned, this request is canceled with cancelReason still null.
        // onCanceled then only reports a failure if a timeout occurred, and the handle drives the
        // next request.
        val handle = retryHandler.cookieRedirectRequest(info, newLocationUrl)
        if (handle != null) {
            request?.cancel()
            handle()
        } else {
            request?.followRedirect()
        }
    }

    override fun onResponseStarted(request: UrlRequest?, info: UrlResponseInfo?) {
        timeoutHandler.didReceiveResponse()
        if (download.isCanceled) {
            request?.cancel()
            return
        }

        Log.verbose { onResponseStartedMessage(info) }

        info?.allHeaders?.let { headers ->
            download.responseHeaders = HeaderUtils.getFlattenedHeaderFields(headers)
        }
        info?.httpStatusCode?.let { statusCode ->
            download.httpStatusCode = statusCode
        }
        info?.allHeaders?.let { getCaseInsensitive(it, "ETag") }?.let { values ->
            download.etag = values.firstOrNull()
        }
        // Only the first Content-Length value is used.
        info?.allHeaders?.let { getCaseInsensitive(it, "Content-Length") }?.let { values ->
            contentLength = values.firstOrNull()?.toLong() ?: 0
        }

        download.expectedContentLength = contentLength

        download.notifyListenerOnReceivedResponse()

        // Do not attempt to read the body if the server rejected our byte ranges
        if (info != null && info.httpStatusCode == 416) {
            cancelReason = CancelReason.UNSATISFIABLE_RANGE
            request?.cancel()
            return
        }

        // When the file is already complete on disk, progress is reported as full and the download
        // succeeds without reading the body.
        if (retryHandler.isFullFileOnDisk(contentLength)) {
            cancelReason = CancelReason.FULL_FILE_ON_DISK
            request?.cancel()
            return
        }

        if (!shouldDownloadBody()) {
            cancelReason = CancelReason.SKIP_BODY_DOWNLOAD
            request?.cancel()
            return
        }

        prepareDownload()

        // One 64 KiB direct buffer is reused for every read of this request.
        val bb = ByteBuffer.allocateDirect(65536)

        // Read downloaded data to buffer
        request?.read(bb)

        // If we are using a FileOutputStream with resumable downloads we should set the position to 0
        // if the returned range was invalid or otherwise not a 206
        val fileOutputStream = outputStream
        // The file was opened in append mode when resuming was possible. Anything but a 206 means
        // the body is the whole file, so existing bytes are discarded. Example: 500 bytes on disk
        // and a 200 reply truncate the file to 0, and writing restarts.
        if (fileOutputStream is FileOutputStream) {
            if (!download.canTryResume() || download.httpStatusCode != 206) {
                fileOutputStream.channel.truncate(0)
            }
        }
        timeoutHandler.didStartReading()
    }

    override fun onSucceeded(request: UrlRequest?, info: UrlResponseInfo?) {
        timeoutHandler.didComplete()
        outputStream.cleanUp()
        if (download.isCanceled) return

        Log.debug { "Download completed successfully, URL: ${download.url}, status: ${download.httpStatusCode}" }

        download.notifyListenerOnDownloadComplete(true, null)
        listener.onDownloadCompleted(download)
    }

    private fun onCanceled(request: UrlRequest?, info: UrlResponseInfo?, reason: CancelReason?) {
        timeoutHandler.didComplete()
        outputStream.cleanUp()
        if (download.isCanceled) return
        when (reason) {
            null -> {
                // This signifies an inactivity timeout, so we pretend we got an exception
                if (download.didTimeout()) {
                    // If the download did not time out, nothing further is reported here.
                    onFailed(request, info, TimeoutException())
                }
            }
            CancelReason.UNSATISFIABLE_RANGE -> {
                Log.debug(::onCanceledMessage)
                // Check for the full file on the next retry
                download.setCheckForFullFileInNextRetry(true)
                // Turned into a failure so retryHandler decides whether to retry with the
                // full-file check enabled.
                onFailed(request, info, UnsatisfiableRangeException())
            }
            CancelReason.FULL_FILE_ON_DISK -> {
                download.onProgressUpdate(contentLength, contentLength)
                onSucceeded(request, info)
            }
            CancelReason.SKIP_BODY_DOWNLOAD -> {
                onSucceeded(request, info)
            }
        }
    }

    // region private methods

    override fun onCanceled(request: UrlRequest?, info: UrlResponseInfo?) {
        onCanceled(request, info, cancelReason)
    }

    // region OutputStream.cleanUp

    private fun OutputStream?.cleanUp() {
        // A null stream, from a cancel before prepareDownload, does nothing. In-memory bytes are
        // copied to the download before the buffer is closed.
        when (this) {
            is FileOutputStream -> {
                flush()
                close()
            }
            is ByteArrayOutputStream -> {
                download.downloadedBytes = toByteArray()
                close()
            }
        }
    }

    // endregion

    // region prepareDownload

    private fun prepareDownload() {
        // Without a destination file the body is kept in memory; with one, the file is appended to
        // only when resuming is possible.
        val fout = download.destinationFile?.let { file ->
            val canTryResume = download.canTryResume()
            FileOutputStream(file, canTryResume)
        } ?: ByteArrayOutputStream()

        outputStream = fout
        receiveChannel = Channels.newChannel(fout)
    }

    // endregion

    // region shouldDownloadBody

    private fun shouldDownloadBody() = download.responseInterceptor.shouldDownloadBody(download.httpStatusCode, download.requestMethod, download.responseHeaders) // ktlint-disable max-line-length

    // endregion

    // endregion

    // region Helper classes

    fun shouldAllowRedirect(previousUrl: URL, newLocationUrl: String?): Boolean {
        // A relative location is resolved against the previous URL. The same scheme is allowed,
        // and so is an upgrade from http to https; https to http returns false.
        val newUrl = URL(previousUrl, newLocationUrl)

        return previousUrl.protocol == newUrl.protocol || previousUrl.protocol == "http" && newUrl.protocol == "https"
    }

    // endregion

    internal enum class CancelReason {
        UNSATISFIABLE_RANGE,
        FULL_FILE_ON_DISK,
        SKIP_BODY_DOWNLOAD,
    }

    companion object {
        private fun createParentDirectoryMessage(file: File) = "Could not create parent directory for file at: $file"

        fun callback(
            download: URLDownload,
            retryHandler: CronetRetryHandler,
            timeoutHandler: CronetRequestTimeoutHandler,
            listener: CronetRequestCompletionListener,
        ): CronetRequestCallback? {
            // Returns null only when the destination's parent directory is missing and mkdirs
            // fails; without a destination file, a callback is always returned.
            val destinationFile = download.destinationFile

            val callBack = CronetRequestCallback(
                download = download,
                retryHandler = retryHandler,
                timeoutHandler = timeoutHandler,
                listener = listener,
            )

            // if the callback has a destinationFile, create parentDirectory before attempting the download
            destinationFile
                ?.parentFile
                ?.takeIf { !it.exists() && !it.mkdirs() }
                ?.also { parentDirectory ->
                    Log.error { createParentDirectoryMessage(parentDirectory) }
                    return null
                }
            return callBack
        }
    }
}

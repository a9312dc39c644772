package fi.selbenix.common.urldownload

import java.util.concurrent.ExecutorService
import org.chromium.net.CronetEngine
import org.chromium.net.UploadDataProviders

/** Builds the Cronet request of a download, with its headers, body, resume range and handlers. */
internal class CronetRequestFactory(
    private val engine: CronetEngine,
    private val executor: ExecutorService,
    private val listener: CronetRequestCompletionListener,
) {
    /** A retry starts a new request that keeps the first one's retry handler, and so its count. */
    fun request(
        download: URLDownload,
        retryHandler: CronetRetryHandler = CronetRetryHandler(download) { request(download, it).start() },
    ): Request {
        val timeoutHandler = CronetRequestTimeoutHandler(download)
        val callback = CronetRequestCallback.callback(download, retryHandler, timeoutHandler, listener)
            ?: throw java.io.IOException("Cannot write to ${download.destinationFile}")
        val builder = engine.newUrlRequestBuilder(download.url.toString(), callback, executor)
            .setHttpMethod(download.requestMethod.name)
        for ((name, value) in download.requestHeaders) builder.addHeader(name, value)
        val partial = download.destinationFile?.length() ?: 0L
        if (download.canTryResume() && partial > 0 && !download.checkForFullFileInNextRetry()) {
            builder.addHeader("Range", "bytes=$partial-")
        }
        download.bytesToUpload?.let { builder.setUploadDataProvider(UploadDataProviders.create(it), executor) }
        val urlRequest = builder.build()
        download.request = urlRequest
        return Request(download, urlRequest, timeoutHandler)
    }
}

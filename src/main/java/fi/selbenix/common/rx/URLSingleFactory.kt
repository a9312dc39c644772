package fi.selbenix.common.rx

import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setContentType
import fi.selbenix.rxjava.Single

/**
 * Factory for creating Single instances for memory downloads, which
 * will queue the download when the Single is subscribed and execute the request on the download
 * queue associated with this factory.
 *
 * Canceling the Single disposable will cancel download requests.
 *
 * @param makeMemory The function which creates the download and returns the Single.
 */
class URLSingleFactory(private val makeMemory: (URLDownloadRequest) -> Single<URLDownloadMemoryResponse>) {

    public companion object {
        /**
         * Create a new instance of this factory.
         * @param queue The download queue that will be used to queue the created Downloads.
         */
        fun make(queue: IUrlDownloadQueue) = URLSingleFactory {
            Single.defer<URLDownloadMemoryResponse> {
            // Created for each subscription of this Single. It holds the download only while it is
            // queued or running, so disposing after completion cancels nothing.
            var cancelable: Cancelable? = null
            Single.create<URLDownloadMemoryResponse> { singleObserver ->
                val download = queue.urlDownloadFactory.downloadToMemory(it.url)

                // Apply the downloadRequest to the download.
                download.requestMethod = it.method
                it.headers?.let { requestHeaders ->
                    requestHeaders.forEach { (key, value) -> download.setRequestHeader(key, value) }
                }
                it.contentType?.let { contentType -> download.setContentType(contentType) }
                it.bytesToUpload?.let { bytesToUpload -> download.setBytesToUpload(bytesToUpload) }
                // setCallTimeout takes an Int, so the millisecond value is narrowed with toInt().
                it.timeoutInMilliseconds?.let { timeoutInMilliseconds -> download.callTimeout = timeoutInMilliseconds.toInt() }

                // Complete the single when the download completes
                download.setListener(object : URLDownload.Listener() {
                    override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) {
                        // Cleared before emitting, so a dispose that follows completion does not
                        // cancel a download that has already finished.
                        cancelable = null
                        // The subscriber may have disposed while the download ran; nothing is
                        // emitted to it then.
                        if (!singleObserver.isDisposed) {
                            if (success) {
                                singleObserver.onSuccess(URLDownloadMemoryResponse.make(download))
                            } else {
                                // When no exception is supplied, a generic one naming the URL is
                                // used, so DownloadError always carries a cause.
                                singleObserver.onError(DownloadError(it.url, e ?: Exception("Download failed: ${it.url}")))
                            }
                        }
                    }
                })

                // Queue the download
                queue.queueDownload(download, it.prioritized)

                cancelable = download
            }.doOnDispose {
                // Disposing cancels the download only while it is still in flight.
                cancelable?.cancel()
            }
            }
        }
    }

    /**
     * Creates a Single<URLDownloadMemoryResponse> that downloads the request to memory.
     */
    fun makeMemorySingle(request: URLDownloadRequest): Single<URLDownloadMemoryResponse> {
        return makeMemory(request)
    }
}

/*
 * Holds one HTTP request's settings and its response. Callers set the method, headers, upload
 * bytes, callTimeout and listener before queueing. Whoever runs the download fills the public
 * response fields and reports through the notify methods. CronetRetryHandler reads isCanceled and
 * the full-file flag, CronetRequestTimeoutHandler calls setTimedOut, and reset clears the per-run
 * state so the object can be queued again.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import java.io.File
import java.net.URL
import java.util.Locale
import org.chromium.net.UrlRequest

/**
 * One HTTP request and its response, run by a [URLDownloadQueue]. The body goes to
 * [destinationFile] when there is one, else to [downloadedBytes].
 */
class URLDownload @JvmOverloads constructor(
    val url: URL,
    val destinationFile: File? = null,
) : Cancelable {

    enum class RequestMethod {
        GET, POST, PUT, DELETE, HEAD, PATCH;

        companion object {
            /**
             * Trims and upper-cases with the root locale, so " post" gives POST; an unknown name
             * makes valueOf throw IllegalArgumentException.
             */
            @JvmStatic
            fun fromString(method: String): RequestMethod = valueOf(method.trim().uppercase(Locale.ROOT))
        }
    }

    /**
     * Only onCompletion must be implemented; the other callbacks default to doing nothing.
     */
    abstract class Listener {
        abstract fun onCompletion(download: URLDownload, success: Boolean, e: Exception?)
        open fun onStart(download: URLDownload) {}
        open fun onReceivedResponse(download: URLDownload) {}
        open fun onProgress(download: URLDownload, receivedBytes: Long, totalBytes: Long) {}
    }

    /** Decides whether the body of a response is read; the default reads every body. */
    fun interface ResponseInterceptor {
        fun shouldDownloadBody(statusCode: Int, method: RequestMethod, headers: Map<String, String>): Boolean
    }

    var requestMethod = RequestMethod.GET
    val requestHeaders: MutableMap<String, String> = LinkedHashMap()
    var bytesToUpload: ByteArray? = null
        private set

    /** Inactivity timeout in milliseconds. */
    var callTimeout = DEFAULT_TIMEOUT_MILLIS
    var responseInterceptor = ResponseInterceptor { _, _, _ -> true }
    var queue: IUrlDownloadQueue? = null

    var httpStatusCode = 0
    var etag: String? = null
    var expectedContentLength = 0L
    var responseHeaders: Map<String, String> = emptyMap()
    var downloadedBytes: ByteArray = ByteArray(0)

    private var listener: Listener? = null
    /**
     * reset leaves canTryResume and checkForFullFileInNextRetry as they are, so these flags carry
     * over into a re-queued run.
     */
    private var canTryResume = true
    private var checkForFullFileInNextRetry = false
    private var timedOut = false
    internal var request: UrlRequest? = null

    /**
     * Volatile so that a cancel on one thread is seen by threads that check it, such as the retry
     * handler.
     */
    @Volatile
    override var isCanceled = false
        private set

    /** A null value removes the header. */
    fun setRequestHeader(name: String, value: String?) {
        if (value == null) requestHeaders.remove(name) else requestHeaders[name] = value
    }

    fun setBytesToUpload(bytes: ByteArray?) {
        bytesToUpload = bytes
    }

    fun setContentType(contentType: String) = setRequestHeader("Content-Type", contentType)

    /**
     * The "Bearer " prefix is added here, so pass the bare token.
     */
    fun setBearerToken(token: String) = setRequestHeader("Authorization", "Bearer $token")

    fun getRequestHeader(name: String): String? = requestHeaders[name]

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setCanTryResume(canTryResume: Boolean) {
        this.canTryResume = canTryResume
    }

    fun canTryResume() = canTryResume

    fun setCheckForFullFileInNextRetry(check: Boolean) {
        checkForFullFileInNextRetry = check
    }

    fun checkForFullFileInNextRetry() = checkForFullFileInNextRetry

    fun didTimeout() = timedOut

    internal fun setTimedOut() {
        timedOut = true
    }

    /**
     * Matches names ignoring case, unlike the exact lookup of getRequestHeader; the first match in
     * map order wins.
     */
    fun getResponseHeader(name: String): String? =
        responseHeaders.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value

    /** The in-memory body as text, or null when none was read. */
    fun getResponseAsUTF8String(): String? = if (destinationFile == null) String(downloadedBytes, Charsets.UTF_8) else null

    /** Clears the state of an earlier run so the download can be queued again. */
    fun reset() {
        // The method, request headers, upload bytes, timeout, listener and queue are kept; only
        // the response and run state are cleared.
        isCanceled = false
        timedOut = false
        httpStatusCode = 0
        etag = null
        expectedContentLength = 0
        responseHeaders = emptyMap()
        downloadedBytes = ByteArray(0)
        // Without this, a cancel after reset would reach the request of the earlier run.
        request = null
    }

    override fun cancel() {
        // The flag is set before the request is canceled, so code reacting to that cancellation
        // already sees isCanceled as true.
        isCanceled = true
        request?.cancel()
        (queue as? URLDownloadQueue)?.cancelDownload(this)
    }

    fun onProgressUpdate(receivedBytes: Long, totalBytes: Long) {
        listener?.onProgress(this, receivedBytes, totalBytes)
    }

    fun notifyListenerOnStart() {
        listener?.onStart(this)
    }

    fun notifyListenerOnReceivedResponse() {
        listener?.onReceivedResponse(this)
    }

    fun notifyListenerOnDownloadComplete(success: Boolean, e: Exception?) {
        listener?.onCompletion(this, success, e)
    }

    /**
     * For an in-memory GET this gives "URLDownload{GET <url> -> memory}".
     */
    override fun toString() = "URLDownload{$requestMethod $url -> ${destinationFile ?: "memory"}}"

    companion object {
        const val DEFAULT_TIMEOUT_MILLIS = 60_000

        /** The URL that the text names, or null where it is no valid URL. */
        @JvmStatic
        fun getUrlFromString(url: String?): URL? = try {
            // A null input gives null; only MalformedURLException is caught.
            url?.let { URL(it) }
        } catch (e: java.net.MalformedURLException) {
            null
        }
    }
}

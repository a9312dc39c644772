/*
 * Sends push token registration and deregistration bodies as JSON POST requests to the URL from
 * the push notification config. When no config is available it holds the requests back instead.
 * Callers use registerToken or deregisterToken, which wrap the body in a Request and pass it to
 * sendRequest; that either queues a download or stores the request in deferredRequests.
 * sendDeferredRequests replays the stored requests later. configure must have set the download
 * queue before any queued post runs on the main thread, since the lateinit field is read there.
 */
package fi.selbenix.maggio.library.notifications

import android.os.Handler
import android.os.Looper
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.Provider
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object NotificationRequestHandler {

    private lateinit var downloadQueue: IUrlDownloadQueue
    /**
     * Requests held back because no URL could be resolved, kept in call order and replayed by
     * sendDeferredRequests.
     */
    private val deferredRequests = ArrayList<Request>()

    data class Request(val requestType: RequestType, val body: JSONObject)

    fun configure(downloadQueue: IUrlDownloadQueue) {
        this.downloadQueue = downloadQueue
    }

    fun registerToken(body: JSONObject) {
        Log.debug("")
        sendRequest(Request(RequestType.REGISTER, body))
    }

    fun deregisterToken(body: JSONObject) {
        Log.debug("")
        sendRequest(Request(RequestType.DEREGISTER, body))
    }

    fun sendDeferredRequests() {
        Log.debug("")
        if (deferredRequests.size > 0) {
            Log.debug("Sending deferred requests.")
            // Requests that still cannot be sent get deferred again by sendRequest
            val requests = ArrayList(deferredRequests)
            // Cleared before replaying, so a request that is deferred again is added to the
            // emptied list rather than to the copy being iterated.
            deferredRequests.clear()
            requests.forEach { sendRequest(it) }
        }
    }

    private fun sendRequest(request: Request) {
        // A null URL means there is no config provider or no config; the request is then deferred
        // rather than dropped.
        getRequestUrl(request.requestType)?.let { url ->
            queueDownload(request = request, url = url)
        } ?: run {
            deferRequestUntilUserProfileUpdate(request)
        }
    }


    private fun queueDownload(request: Request, url: URL) {
        Log.debug("Queueing request: $request")

        // The download is built and queued in a post to the main thread, so it happens after this
        // method returns.
        Handler(Looper.getMainLooper()).post {
            val download = downloadQueue.urlDownloadFactory.downloadToMemory(url)
            download.requestMethod = URLDownload.RequestMethod.POST
            download.setContentType("application/json")
            download.setBytesToUpload(request.body.toString().toByteArray(charset("UTF-8")))
            download.setListener(object : URLDownload.Listener() {
                override fun onCompletion(download: URLDownload, successful: Boolean, error: Exception?) {
                    val statusCode = download.httpStatusCode
                    // Only 200, 201 and 206 count as success; any other outcome is just logged,
                    // and the request is neither retried nor deferred.
                    if (successful && (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED || statusCode == HttpURLConnection.HTTP_PARTIAL)) {
                        Log.debug("Request sent successfully: $request")
                    } else {
                        Log.debug("Sending request failed: $request")
                    }
                }
            })
            downloadQueue.queueDownload(download)
        }
    }

    private fun deferRequestUntilUserProfileUpdate(request: Request) {
        Log.debug("Deferring request: $request")
        deferredRequests.add(request)
    }

    private fun getRequestUrl(request: RequestType): URL? =
        getPushNotificationConfigProvider()?.getPushNotificationConfig()?.let {
            // Both request types resolve to the config's registrationUrl.
            when (request) {
                RequestType.REGISTER -> it.registrationUrl
                RequestType.DEREGISTER -> it.registrationUrl
            }
        }

    private fun getPushNotificationConfigProvider(): IPushNotificationConfigProvider? = Provider.pushNotificationConfigProvider.get() as IPushNotificationConfigProvider?
}

/*
 * Builds and queues requests for the app config from a distribution service.
 * performGetAppConfigRequest joins the endpoint with the query from appConfigPath and creates an
 * in-memory download with optional If-None-Match and Authorization headers. It attaches a listener
 * that forwards completion to the caller's callback, then queues the download. The download is
 * returned so the caller can keep a handle on it.
 */
package fi.selbenix.maggio.library.io

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL

/**
 * Requests the app config from the distribution service at [serviceEndpoint], sending [etag] so
 * that an unchanged config comes back as 304.
 */
class DistributionServiceHelper(
    private val serviceEndpoint: String,
    private val downloadQueue: IUrlDownloadQueue,
    private val etag: String?,
) {
    interface DistributionServiceCallback {
        /**
         * Called to signal when a distribution service request has finished.
         */
        fun onRequestFinished(download: URLDownload, success: Boolean, error: Exception?)
    }

    fun performGetAppConfigRequest(
        appId: String, clientVersion: String, buildVersion: String, deviceType: String,
        callback: DistributionServiceCallback
    ): URLDownload {
        val download = configureUrlDownload(serviceEndpoint, appConfigPath(appId, clientVersion, buildVersion, deviceType), downloadQueue, etag)
        // The listener is attached before queueing so a download that completes quickly still
        // reaches the callback.
        configureCallback(download, callback)
        downloadQueue.queueDownload(download)
        return download
    }
}

fun appConfigPath(
    bundleIdentifier: String, clientVersion: String, buildVersion: String,
    deviceType: String
): String {
    // For example, ("a.b", "1.0", "7", "phone") gives
    // "?bundle_identifier=a.b&client_version=1.0&build_version=7&device_type=phone".
    return "?" +
        "bundle_identifier=$bundleIdentifier" +
        "&client_version=$clientVersion" +
        "&build_version=$buildVersion" +
        "&device_type=$deviceType"
}

private fun appendPathToUrl(basePath: String?, appendPath: String): String {
    // With base "svc/config" the query is appended as "svc/config/?bundle_identifier=…". A base
    // already ending in '/' gets no second slash, and an empty base yields just "/" plus the path.
    return when {
        basePath.isNullOrEmpty() -> "/$appendPath"
        basePath[basePath.length - 1] == '/' -> basePath + appendPath
        else -> "$basePath/$appendPath"
    }
}

private fun configureCallback(
    urlDownload: URLDownload, callback: DistributionServiceHelper.DistributionServiceCallback
) {
    urlDownload.setListener(object : URLDownload.Listener() {
        override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
            callback.onRequestFinished(download, success, error)
        }
    })
}

fun configureDownload(
    url: URL, downloadQueue: IUrlDownloadQueue, etag: String? = null,
    basicAuth: String? = null
): URLDownload {
    val urlDownload = downloadQueue.urlDownloadFactory.downloadToMemory(url)
    urlDownload.callTimeout = 60000

    if (etag != null) {
        urlDownload.setRequestHeader("If-None-Match", etag)
    }

    // The value is sent as-is as the whole Authorization header, so it must already include its
    // scheme prefix.
    if (basicAuth != null) {
        urlDownload.setRequestHeader("Authorization", basicAuth)
    }

    return urlDownload
}

fun configureUrlDownload(
    baseUrl: String, path: String, downloadQueue: IUrlDownloadQueue,
    etag: String? = null
): URLDownload {
    // A null URL is turned into IllegalStateException, which reaches the caller of
    // performGetAppConfigRequest before anything is queued.
    val url: URL = URLDownload.getUrlFromString(appendPathToUrl(baseUrl, path))
        ?: throw IllegalStateException("Invalid URL.")

    return configureDownload(url, downloadQueue, etag)
}

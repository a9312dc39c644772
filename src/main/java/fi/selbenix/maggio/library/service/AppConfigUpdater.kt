/*
 * Fetches the app's remote configuration and hands a successful response to AppConfigUpdate. Two
 * entry points are offered: updateAppconfig reports through a Boolean callback, and syncAppConfig
 * suspends until a Result arrives. Both build a fresh DistributionServiceHelper, start the same
 * get-config request with the app id, client version, build version and device type, and keep the
 * returned Cancelable in currentRequests until its callback runs. cancelUpdates cancels every
 * request still held there. A 304 response counts as success only in syncAppConfig;
 * updateAppconfig accepts nothing but a 200 with a non-empty body.
 */
package fi.selbenix.maggio.library.service

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.Librarian
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.io.AppConfigUpdate
import fi.selbenix.maggio.library.io.DistributionServiceHelper
import fi.selbenix.maggio.library.standalone.R
import java.nio.charset.Charset
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AppConfigUpdater(
    private val context: Context,
    private val appId: String,
    private val userProfile: UserProfile,
    private val appConfigUpdate: AppConfigUpdate,
    private val downloadQueue: IUrlDownloadQueue,
    private val serviceEndpoint: String,
) {
    /**
     * Requests that have started but not yet finished, kept so cancelUpdates can reach them; each
     * completion callback removes its own download.
     */
    private val currentRequests = HashSet<Cancelable>()
    /**
     * A new helper is built on every read, so each request carries the ETag stored in the user
     * profile at the moment it starts.
     */
    private val appconfigService: DistributionServiceHelper
        get() = DistributionServiceHelper(serviceEndpoint, downloadQueue, userProfile.appConfigETag)
    /**
     * The HTTP status is reported even on failure, so callers can tell, for example, a 304
     * (success true) from a 500 (success false).
     */
    data class Result(val success: Boolean, val httpStatusCode: Int)

    fun updateAppconfig(callback: (Boolean) -> Unit) {
        val distributionService = appconfigService
        val appId = appId
        val appBuildVersion = Librarian.getBuildVersion(context)
        val clientVersion = Librarian.getClientVersion(context)
        val deviceType = context.resources.getString(R.string.device_type)
        currentRequests.add(
            distributionService.performGetAppConfigRequest(
                appId,
                clientVersion!!,
                appBuildVersion!!,
                deviceType,
                distributionServiceCallbackWithUpdateCallback(callback)
            )
        )
    }

    fun cancelUpdates() {
        for (request in currentRequests) {
            request.cancel()
        }
        currentRequests.clear()
    }

    /**
     * Success needs a finished, uncanceled download with status 200 and a non-empty body; anything
     * else, 304 included, reports false without touching the stored config.
     */
    private fun distributionServiceCallbackWithUpdateCallback(callback: (Boolean) -> Unit) =
        object : DistributionServiceHelper.DistributionServiceCallback {
            override fun onRequestFinished(download: URLDownload, success: Boolean, exception: Exception?) {
                currentRequests.remove(download)

                val status = download.httpStatusCode
                if (!success || download.isCanceled || status != 200 || download.downloadedBytes.isEmpty()) {
                    callback.invoke(false)
                    return
                }

                val appConfigString = download.downloadedBytes.toString(Charset.forName("UTF-8"))
                val eTagHeader = download.getResponseHeader("ETag")
                // The caller's callback gets the updated flag from setAppConfig, not simply true,
                // so a 200 response can still report false.
                appConfigUpdate.setAppConfig(
                    appConfigString,
                    eTagHeader,
                    { updated -> callback(updated) }
                )
            }
        }

    /**
     * Each branch resumes the continuation exactly once, either straight away on failure or
     * cancellation, or after onSyncAppConfigRequestCompleted calls back.
     */
    suspend fun syncAppConfig() = suspendCoroutine<Result> { continuation ->
        val distributionService = appconfigService
        val appId = appId
        val buildVersion = Librarian.getBuildVersion(context)
        val clientVersion = Librarian.getClientVersion(context)
        val deviceType = context.resources.getString(R.string.device_type)
        Log.debug("appId: $appId, buildVersion: $buildVersion, clientVersion: $clientVersion, deviceType: $deviceType")

        val request = distributionService.performGetAppConfigRequest(
            appId,
            clientVersion!!,
            buildVersion!!,
            deviceType,
            object : DistributionServiceHelper.DistributionServiceCallback {
                override fun onRequestFinished(download: URLDownload, success: Boolean, exception: Exception?) {
                    currentRequests.remove(download)
                    if (!success || download.isCanceled) {
                        continuation.resume(Result(success = false, httpStatusCode = download.httpStatusCode))
                    } else {
                        onSyncAppConfigRequestCompleted(download) {
                            continuation.resume(Result(success = it, httpStatusCode = download.httpStatusCode))
                        }
                    }
                }
            }
        )
        // Only a URLDownload request gets the 15000 call timeout; other Cancelable types keep
        // their own setting.
        if (request is URLDownload) {
            request.callTimeout = 15000
        }
        currentRequests.add(request)
    }

    private fun onSyncAppConfigRequestCompleted(download: URLDownload, callback: (Boolean)-> Unit) {
        // 200 with a body stores the config and returns setAppConfig's flag; 200 with an empty
        // body returns false; 304 returns true and leaves the stored config unchanged; any other
        // status returns false.
        when (val status = download.httpStatusCode) {
            200 -> {
                if (download.downloadedBytes.isNotEmpty()) {
                    val appConfigString = download.downloadedBytes.toString(Charset.forName("UTF-8"))
                    val eTagHeader = download.getResponseHeader("ETag")
                    appConfigUpdate.setAppConfig(appConfigString, eTagHeader, { updated -> callback(updated) })
                } else {
                    Log.warn("unexpected status code from appconfig: $status")
                    callback.invoke(false)
                }
            }
            304 -> {
                Log.info("appconfig not modified")
                callback.invoke(true)
            }
            else -> {
                Log.warn("unexpected status code from appconfig: $status")
                callback.invoke(false)
            }
        }
    }
}

/*
 * Fetches an edition's download info over HTTP and maps the response to DownloadInfo or a
 * DownloadInfoException. The public downloadInfo either requests without a token or first asks
 * tokenProvider for one with a reason. The token-taking overload runs the request. On an expired,
 * forbidden or missing-token error, it asks for a fresh token with a matching reason and retries
 * through retryIfPossible. That retry passes canTryToUpdateJwt as false, so at most one retry
 * happens. The private downloadInfo builds the URL, queues the request and turns HTTP status codes
 * into specific errors.
 */
package fi.selbenix.editions.internal.entitlements

import android.net.Uri

import fi.selbenix.common.Log
import fi.selbenix.common.extensions.token
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.rx.onErrorIfNotDisposed
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.editions.DownloadInfoException
import fi.selbenix.rxjava.Single

import java.net.URL
import java.util.UUID

class DownloadInfoProvider(
    private val url: URL,
    private val appdataNetworking: AppdataNetworking,
    private val tokenProvider: TokenProvider,
    variants: Array<String>
) : EditionsDownloadInfoProvider {

    /**
     * joinToString uses ", " by default, so ["a", "b"] becomes "a, b" for the accepted_variants
     * query parameter.
     */
    private val variants: String = variants.joinToString()

    override fun downloadInfo(
        guid: String,
        withoutToken: Boolean
    ): Single<DownloadInfo> =
        if (withoutToken) {
            // A null literal resolves to the String? overload, so this sends the first request
            // with no bearer token; a 400 then triggers one token-backed retry.
            fetchDownloadInfoWithJwt(guid, null, true)
        } else {
            // A guid that is not a UUID is logged and gives a null packageId instead of failing
            // the request.
            val packageId = try {
                UUID.fromString(guid)
            } catch (e: Throwable) {
                Log.warn(e)
                null
            }
            fetchDownloadInfoWithJwt(guid, TokenProvider.RequestReason.NoToken(packageId), true)
        }

    /**
     * Token-request overload: a null token fails with NoToken straight from flatMap, which
     * bypasses the retry handling of the request overload.
     */
    private fun fetchDownloadInfoWithJwt(
        guid: String,
        reason: TokenProvider.RequestReason,
        canTryToUpdateJwt: Boolean,
    ): Single<DownloadInfo> = tokenProvider
        .token(reason, TokenProvider.TokenRequestTrigger.EDITION_DOWNLOAD)
        .flatMap { (token) ->
            if (token != null) {
                // A non-null String picks the request overload, carrying the same retry allowance.
                fetchDownloadInfoWithJwt(guid, token, canTryToUpdateJwt)
            } else {
                Single.error(DownloadInfoException.NoToken)
            }
        }

    // On token-related failures, requests a new token and retries once.
    private fun fetchDownloadInfoWithJwt(
        guid: String,
        jwt: String?,
        canTryToUpdateJwt: Boolean,
    ): Single<DownloadInfo> = downloadInfo(guid, jwt).onErrorResumeNext { err ->
        when (err) {
            is DownloadInfoException.EntitlementsExpired -> retryIfPossible(
                canTryToUpdateJwt,
                guid,
                err,
                TokenProvider.RequestReason.NoAccess
            )
            is DownloadInfoException.NoEntitlements -> {
                // Same UUID handling as the public entry point, so the new token request can name
                // the package when the guid parses.
                val packageId = try {
                    UUID.fromString(guid)
                } catch (e: Throwable) {
                    Log.warn(e)
                    null
                }
                retryIfPossible(
                    canTryToUpdateJwt,
                    guid,
                    err,
                    TokenProvider.RequestReason.NoEntitlements(packageId)
                )
            }
            is DownloadInfoException.NoToken -> retryIfPossible(
                canTryToUpdateJwt,
                guid,
                err,
                TokenProvider.RequestReason.NoToken()
            )
            else -> Single.error(err)
        }
    }

    /**
     * Builds the URL by appending "<guid>.json" as a path segment to the base URL and adding the
     * variants as a query parameter.
     */
    private fun downloadInfo(guid: String, token: String? = null): Single<DownloadInfo> = Single.create { emitter ->
        val downloadUrl = URL(
            Uri.parse(url.toString()).buildUpon()
                .appendPath("$guid.json")
                .appendQueryParameter("accepted_variants", variants)
                .build()
                .toString()
        )
        appdataNetworking
            .downloadToMemory(downloadUrl)
            .also { request ->
                token?.let { request.setBearerToken(it) }
                request.setListener(object : URLDownload.Listener() {
                    override fun onCompletion(download: URLDownload, success: Boolean, exception: Exception?) {
                        // A missing body is reported as Network before the status code is looked
                        // at, whatever the success flag says.
                        val responseAsUTF8String = download.getResponseAsUTF8String()
                        if (responseAsUTF8String == null) {
                            emitter.onErrorIfNotDisposed(DownloadInfoException.Network)
                            return
                        }

                        // Only 2xx bodies are parsed; every other status becomes an error, so a
                        // 2xx body with invalid content gives InvalidEntitlements or Unknown.
                        when (download.httpStatusCode.toInt()) {
                            in 200..299 -> {
                                when (val result = DownloadInfoParser.parse(responseAsUTF8String)) {
                                    is DownloadInfoParser.Result.ParsingFailed -> {
                                        emitter.onErrorIfNotDisposed(DownloadInfoException.Unknown)
                                    }
                                    is DownloadInfoParser.Result.InvalidEntitlement -> {
                                        emitter.onErrorIfNotDisposed(DownloadInfoException.InvalidEntitlements)
                                    }
                                    is DownloadInfoParser.Result.Ok -> {
                                        emitter.onSuccessIfNotDisposed(result.downloadInfo)
                                    }
                                }
                            }
                            // 401 maps to EntitlementsExpired, which the caller retries with the
                            // NoAccess reason.
                            401 -> {
                                emitter.onErrorIfNotDisposed(DownloadInfoException.EntitlementsExpired)
                            }
                            // 403 maps to NoEntitlements, which the caller retries with the
                            // package-specific NoEntitlements reason.
                            403 -> {
                                emitter.onErrorIfNotDisposed(DownloadInfoException.NoEntitlements)
                            }
                            400 -> {
                                when {
                                    // A 400 is treated as a missing-token error only when no
                                    // Authorization header was set, that is when token was null.
                                    request.getRequestHeader("Authorization") == null -> {
                                        emitter.onErrorIfNotDisposed(DownloadInfoException.NoToken)
                                    }
                                    else -> {
                                        emitter.onErrorIfNotDisposed(DownloadInfoException.Unknown)
                                    }
                                }
                            }
                            else -> {
                                emitter.onErrorIfNotDisposed(DownloadInfoException.Unknown)
                            }
                        }
                    }
                })
                // Queued after the listener is attached so the completion callback is in place
                // before the request runs.
                appdataNetworking.queueDownload(request, true)
            }
    }

    /**
     * Requests a new token with the given reason and reruns the fetch once; the rerun gets false,
     * so its failure is not retried again.
     */
    private fun retryIfPossible(
        canTryToUpdateJwt: Boolean,
        guid: String,
        err: Throwable,
        requestTokenFlowKind: TokenProvider.RequestReason
    ): Single<DownloadInfo> {
        return if (canTryToUpdateJwt) {
            fetchDownloadInfoWithJwt(guid, requestTokenFlowKind, false)
        } else {
            // With no retry left, the original error is passed on unchanged.
            Single.error(err)
        }
    }

}

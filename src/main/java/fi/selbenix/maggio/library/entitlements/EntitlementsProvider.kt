package fi.selbenix.maggio.library.entitlements

import com.google.gson.Gson
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.URLDownloadMemoryResponse
import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.SingleEmitter
import fi.selbenix.rxjava.subjects.PublishSubject
import kotlinx.coroutines.Job
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class EntitlementsProvider (
    private val endpoint: EntitlementsEndpoint,
    private val downloadFactory: UrlAsyncFactory,
    private val tokenGateway: TokenGateway,
    private val purchasedProductsGateway: PurchasedProductsGateway,
    private val gson: Gson,
    private val entitlementsAnalyticsDataStore: EntitlementsAnalyticsDataStore,
    private val allowNetworkUpdate: () -> Boolean,
) {

    private var currentEntitlementsRefresh: Job? = null

    /** Emitters of calls made while a refresh runs; signalled when it ends. */
    private val waitingEmitters = mutableListOf<SingleEmitter<Unit>>()

    /**
     * Publish subjects do not replay, so subscribers only see events sent after they subscribe.
     */
    private val analyticsDataPublisher: PublishSubject<Map<String, Any>> = PublishSubject.create()

    private val unauthorizedResponsePublisher: PublishSubject<Unit> = PublishSubject.create()

    private val entitlementsUpdatePublisher: PublishSubject<EntitlementsUpdate> = PublishSubject.create()

    /**
     * Failures are filtered out, so a failed refresh emits nothing here. A success after clearing
     * emits an empty Optional.
     */
    val jwtObservable: Observable<Optional<String>> = entitlementsUpdatePublisher
            .filter { update -> update is EntitlementsUpdate.Success }
            .map { update -> Optional((update as EntitlementsUpdate.Success).jwt) }

    val analyticsDataObservable: Observable<Map<String, Any>> = analyticsDataPublisher

    val unauthorizedResponseObservable: Observable<Unit> = unauthorizedResponsePublisher

    /**
     * Subscribe to this for notifications about changes in entitlements.
     */
    val entitlementsUpdate: Observable<EntitlementsUpdate> = entitlementsUpdatePublisher

    private suspend fun fetchEntitlements(jwt: String?, inAppPurchaseDescriptions: InAppPurchaseDescriptions?) {
        val requestHeaders = mutableMapOf("Content-Type" to "application/json")

        if (jwt != null) {
            requestHeaders["Authorization"] = "Bearer $jwt"
        }

        // Only a POST carries a body. If the descriptions give no JSON, the request goes without
        // one.
        val bytesToUpload = if (inAppPurchaseDescriptions != null && endpoint.method == URLDownload.RequestMethod.POST) {
            inAppPurchaseDescriptions.jsonRepresentation()?.toByteArray()
        } else {
            null
        }

        val urlDownloadRequest = URLDownloadRequest(
            url = endpoint.url,
            method = endpoint.method,
            headers = requestHeaders,
            bytesToUpload = bytesToUpload
        )

        // Any error thrown by the download becomes a null response and is reported as an ordinary
        // failure below.
        val response: URLDownloadMemoryResponse? = try {
            downloadFactory.makeMemory(urlDownloadRequest)
        } catch (downloadException: Throwable) {
            Log.warn(downloadException)
            null
        }

        val result: Result<EntitlementsResponse> = when {
            response == null -> {
                Result.failure(Exception("Request failed with an exception"))
            }
            response.statusCode == 200 -> {
                try {
                    Result.success(gson.fromJson(String(response.bytes), EntitlementsResponse::class.java))
                } catch (exception: Exception) {
                    RichieErrorReporting.sendErrorReport(
                        message = "Entitlements parsing failed",
                        extraInformationKey = "Extra info",
                        extraInformationAttributes = mapOf(
                            "Response body" to String(response.bytes),
                            "Exception message" to exception.message,
                            "Exception class" to exception.javaClass.name))
                    Result.failure(exception)
                }
            }
            response.statusCode == 401 -> {
                // The 401 is a failure either way. Subscribers hear about it only when the logout
                // header contains "1", and the stored token is not touched here.
                if (response.responseHeader("richie-logout")?.contains("1") == true) {
                    unauthorizedResponsePublisher.onNext(Unit)
                }
                Result.failure(Exception("HTTP 401 received"))
            }
            response.statusCode == 413 -> {
                RichieErrorReporting.sendErrorReport(
                    message = "Entitlements endpoint responded with 'HTTP 413 Payload Too Large'",
                    extraInformationKey = "Response",
                    extraInformationAttributes = mapOf("Body size" to (urlDownloadRequest.bytesToUpload?.size?.toString() ?: "0")))
                Result.failure(Exception("HTTP 413 received"))
            }
            else -> {
                Result.failure(Exception("Non-200 response: ${response.statusCode}"))
            }
        }

        // Analytics data must be stored before the token update, because the success notification
        // reads analytics back from the store.
        if (result.isSuccess) {
            entitlementsAnalyticsDataStore.analyticsData = result.getOrNull()?.analyticsData
            updateTokenAndNotifyListeners(result.getOrNull()?.token)
        } else {
            val errorMessage = result.exceptionOrNull()
            Log.warn(errorMessage)
            // On failure exceptionOrNull is never null, and every branch above builds an
            // Exception, so this cast holds.
            notifyListenersOfError(errorMessage as Exception)
        }
    }

    private fun notifyListenersOfError(error: Exception) {
        entitlementsUpdatePublisher.onNext(EntitlementsUpdate.Failure(error))
    }

    private fun notifyListenersOfSuccess() {
        // The token is read back from the gateway, so listeners get whatever it holds after the
        // assignment, including null.
        entitlementsUpdatePublisher.onNext(EntitlementsUpdate.Success(tokenGateway.token))
        getAnalyticsData()?.let { data ->
            // Only entries with String keys are published
            val stringKeyedData = LinkedHashMap<String, Any>()
            for ((key, value) in data) {
                // Entries with non-String keys are dropped. For example {"a": 1, 2: "b"} publishes
                // only {"a": 1}.
                if (key is String) {
                    stringKeyedData[key] = value as Any
                }
            }
            analyticsDataPublisher.onNext(stringKeyedData)
        }
    }

    /**
     * Collects the required data (JWT token and information about the purchased products)
     * and fetches the entitlements from the endpoint.
     *
     * Note that we are explicitly returning a [Boolean] here and if it returns `false` this means
     * that the method terminates and does _not_ start fetching the entitlements via the network
     * endpoint! If a refresh is running, the [SingleEmitter] is signalled when it ends.
     *
     * The [SingleEmitter] is passed in from [refreshEntitlementsIgnoringExpiryWithCallback]
     * and [forceRefreshEntitlements] so that the caller is notified when the update has finished.
     */
    private fun startNetworkUpdate(isForceUpdate: Boolean, emitter: SingleEmitter<Unit>? = null): Boolean {

        var methodSuccess = false

        // Forcing skips only the allowNetworkUpdate check. The in-progress check below still
        // applies.
        if (isForceUpdate || allowNetworkUpdate()) {
            val jwtToken = tokenGateway.token

            var purchasedProducts = purchasedProductsGateway.purchasedProducts

            /**
             * The purchased products can only be uploaded with a HTTP POST request.
             */
            if (purchasedProducts == null || purchasedProducts.isEmpty || endpoint.method != URLDownload.RequestMethod.POST) {
                // An empty product list or a non-POST endpoint is treated the same as having no
                // products.
                purchasedProducts = null
            }

            // With no token and nothing to upload there is nothing to ask for, so the stored state
            // is cleared instead. The emitter is signalled here even though the method returns
            // false.
            if (jwtToken == null && purchasedProducts == null) {
                clearEntitlements()
                emitter?.onSuccessIfNotDisposed(Unit)
            } else if (currentEntitlementsRefresh != null) {
                // A refresh is already in progress: this call's emitter is signalled when it ends.
                emitter?.let { waitingEmitters.add(it) }
            } else {

                // The job clears its own handle when the fetch ends, which lets the next call
                // start a new refresh. While it runs, further calls return false.
                currentEntitlementsRefresh = Scopes.main.launchWithOuterScope {
                    fetchEntitlements(jwtToken, purchasedProducts)

                    currentEntitlementsRefresh = null
                    emitter?.onSuccessIfNotDisposed(Unit)
                    waitingEmitters.forEach { it.onSuccessIfNotDisposed(Unit) }
                    waitingEmitters.clear()
                }

                methodSuccess = true
            }
        }

        return methodSuccess
    }

    private fun updateTokenAndNotifyListeners(token: String?) {
        tokenGateway.token = token
        notifyListenersOfSuccess()
    }

    /**
     * Clear all the entitlements data (JWT token and analytics data).
     *
     * Part of the public interface of [EntitlementsProvider].
     */
    fun clearEntitlements() {
        // Analytics are cleared first, so the following success notification publishes no
        // analytics data.
        entitlementsAnalyticsDataStore.analyticsData = null
        updateTokenAndNotifyListeners(null)
    }

    /**
     * Tries to refresh the entitlements from the endpoint
     * even if network updates are not currently allowed.
     *
     * Part of the public interface of [EntitlementsProvider].
     */
    @Suppress("MaxLineLength")
    suspend fun forceRefreshEntitlements(): Unit = suspendCoroutine { continuation ->
        val networkUpdateSingle: Single<Unit> = Single.create { emitter -> startNetworkUpdate(true, emitter) }

        // There is no error handler. The coroutine resumes only when the emitter reports success.
        networkUpdateSingle.subscribeBy(
            onSuccess = { continuation.resume(Unit) }
        )
    }

    /**
     * Returns the currently cached analytics data.
     *
     * Part of the public interface of [EntitlementsProvider].
     */
    fun getAnalyticsData(): Map<*, *>? = entitlementsAnalyticsDataStore.analyticsData

    @get:JvmName("analyticsDataValue")
    val analyticsData: Map<*, *>?
        get() = getAnalyticsData()

    /**
     * Returns the names of the current entitlements.
     *
     * Part of the public interface of [EntitlementsProvider].
     */
    fun getCurrentEntitlements(): List<String> {
        // Returns an empty list when there is no token or the token lists no entitlements.
        val jwt = getJwt()

        if (jwt != null) {
            val entitlements = Jwt(jwt).entitlements

            if (null != entitlements) {
                return entitlements
            }
        }

        return emptyList()
    }

    /**
     * The current JWT token.
     *
     * Part of the public interface of [EntitlementsProvider].
     */
    fun getJwt(): String? {
        return tokenGateway.token
    }

    /** The Kotlin property form of [getJwt]. */
    @get:JvmName("jwtValue")
    val jwt: String?
        get() = getJwt()

    /**
     * This will try to refresh the entitlements
     * if network updates are allowed and an entitlements fetch is not already in progress.
     *
     * Part of the public interface of [EntitlementsProvider].
     */
    fun refreshEntitlementsIgnoringExpiry(): Boolean {
        return startNetworkUpdate(false)
    }

    /**
     * This will try to refresh the entitlements from the endpoint
     * even if network updates are not currently allowed.
     *
     * Part of the public interface of [EntitlementsProvider].
     */
    fun refreshEntitlementsIgnoringExpiryWithCallback(): Single<Unit> {
        // Nothing runs until the Single is subscribed, and each subscription starts its own
        // attempt.
        val networkUpdateSingle: Single<Unit> = Single.create { emitter -> startNetworkUpdate(true, emitter) }
        return networkUpdateSingle
    }
}

/*
 * Shows the paywall, sign-in and registration pages from the asset pack in a web view inside a
 * host container, and keeps their injected context in step with purchase and entitlement state.
 * presentView builds an MraidWebViewWrapper whose WebViewListener and JavaScript interface report
 * page actions back to this presenter, which forwards purchase, restore and close requests to its
 * Listener. Every refresh goes through updateHtmlContext, which zips the MRAID injection script
 * with the access information Single and pushes the result into the page through
 * UpdateHtmlContextHandler. The State field is changed by the purchase, restore, sign-in and
 * entitlement callbacks, and it decides whether a finished page load triggers a refresh. dispose
 * tears the view down and completes any pending RequestCompletable.
 */
package fi.selbenix.maggio.library.paywall

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.KeyValueStore
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.billing.SimpleIapProduct
import fi.selbenix.maggio.library.editions.RequestCompletable
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.EntitlementsUpdate
import fi.selbenix.maggio.library.entitlements.PurchaseInfoProvider
import fi.selbenix.maggio.library.entitlements.TokenGateway
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor
import fi.selbenix.maggio.library.news.ArticleContext
import fi.selbenix.maggio.library.news.InjectionContextProvider
import fi.selbenix.maggio.library.news.NewsArticleHttpUrlFactory
import fi.selbenix.maggio.library.news.SelectionItemAction
import fi.selbenix.maggio.library.news.generateMraidInjectionContext
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.LogOutInteractor
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.ui.ScreenTrackerHolder
import fi.selbenix.maggio.library.ui.WebViewMediaUploadHelper
import fi.selbenix.maggio.library.util.IUniversalLinkOpener
import fi.selbenix.maggio.library.util.FileExtensionsKt
import fi.selbenix.maggio.reader.Maggio
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.util.UUID

/**
 * On construction the presenter registers itself as the IAP context's products callback, so
 * product updates from iapContext refresh the page. When httpServerPort is null, pages are loaded
 * from their file URLs instead of URLs built for that port.
 */
class PurchaseFlowViewPresenter @JvmOverloads internal constructor(
    private val httpServerPort: Int? = null,
    private val htmlProvider: AssetPackHtmlProvider,
    private val initialHtmlFile: AssetPackHtmlFile,
    private val containerView: ViewGroup,
    internal val paywall: NewsPaywall?,
    internal val iapContext: PaywallIapContext?,
    private val accessInformation: Single<String>,
    val initialContext: String = "",
    private val configuration: Configuration = Configuration(),
    internal val mediaUploadHelper: WebViewMediaUploadHelper? = null,
) : PaywallJavascriptInterface.Listener, PaywallIapContext.PurchaseErrorListener {

    /**
     * Callbacks to the host. onStartPurchase and onRestorePurchases are relayed by this
     * presenter's overrides of the same names. The close and reset-meter callbacks come from
     * WebViewListener.
     */
    interface Listener {
        fun onRestorePurchases()
        fun onStartPurchase(productIdentifier: String)
        fun onCloseButtonClicked()
        fun onCloseViewRequest()
        fun onResetMeterClicked()
    }

    /**
     * Data handed to the page. uuid keys the context in InjectionContextProvider.contexts and in
     * the injectionContext-<uuid>/ URL segment. WebViewListener replaces additionalContext with
     * the params of each intercepted callback.
     */
    interface InjectionContext {
        val uuid: UUID
        val context: Map<String, Any>
        var additionalContext: Map<String, String>
    }

    data class Configuration(
        val handleActionsAsUniversalLinks: Boolean = false,
        val isNestedScrollView: Boolean = false,
    )

    enum class State {
        UNKNOWN,
        WAITING_FOR_SIGN_IN,
        PURCHASING,
        RESTORING,
    }

    class InjectionContextDefault(
        override var additionalContext: Map<String, String> = mapOf(),
    ) : InjectionContext {
        override val uuid: UUID = UUID.randomUUID()
        override val context: Map<String, Any> = additionalContext
    }

    class InjectionContextEdition(
        val edition: Edition? = null,
        override var additionalContext: Map<String, String> = mapOf(),
    ) : InjectionContext {
        override val uuid: UUID = UUID.randomUUID()
        /**
         * Rebuilt on every read, so later changes to additionalContext show up. Example: an
         * edition titled T with additionalContext {"k": "v"} gives {"issue": {IssueName: T,
         * ProductTag, ProductName, IssueGuid}, "k": "v"}. An additionalContext key "issue" would
         * replace the issue map, because additionalContext is added last.
         */
        override val context: Map<String, Any>
            get() {
                val map: MutableMap<String, Any> = mutableMapOf()
                edition?.let {
                    val issue: MutableMap<String, Any?> = mutableMapOf()
                    issue["IssueName"] = it.title
                    issue["ProductTag"] = it.productTag
                    issue["ProductName"] = it.productName
                    issue["IssueGuid"] = it.id
                    map["issue"] = issue
                }
                map += additionalContext
                return map
            }
    }

    internal val context: Context = containerView.context

    /**
     * Each of these getters looks the service up in Provider on every access and may yield null.
     * Callers use ?. so that a missing service skips its step; webView() is the exception and
     * requires nativeRequestQueue.
     */
    private val entitlementsProvider: EntitlementsProvider?
        get() = Provider.entitlementsProvider.get()

    private val nativeRequestQueue: IUrlDownloadQueue?
        get() = Provider.nativeRequestQueue.get()

    private val navigationCoordinator: NavigationCoordinator?
        get() = Provider.navigationCoordinator.value

    private val purchaseInfoProvider: PurchaseInfoProvider?
        get() = Provider.purchaseInfoProvider.get()

    internal val universalLinkOpener: IUniversalLinkOpener?
        get() = Provider.universalLinkOpener.value

    private val userTokenGateway: TokenGateway?
        get() = Provider.tokenGateway.get()

    private val logOutInteractor = LogOutInteractor(context)

    private val globalKeyValueStore: KeyValueStore = Maggio.getGlobalKeyValueStore(context)
    internal val webViewHttpEventProcessor = WebViewHttpEventProcessor()
    /**
     * Construction fails with an exception when no user profile can be created.
     */
    internal val userProfile = UserProfile.newInstance(containerView.context) ?: throw Exception("no userprofile")

    private val screenTracker = ScreenTrackerHolder.screenTracker
    private val fsQueue = ExecutorPool.fsExecutor
    private val uiQueue = ExecutorPool.uiExecutor

    private val disposeBag = CompositeDisposable()
    var listener: Listener? = null

    /**
     * Cache of the last merged product list. iapProducts() prefers its entries over non-purchased
     * provider entries that have the same id.
     */
    private var iapProducts: List<SimpleIapProduct>? = null

    /**
     * Pending request stored by presentView. complete() completes it once and then drops it.
     */
    private var requestCompletable: RequestCompletable? = null

    private var mraidWebViewWrapper: MraidWebViewWrapper? = null

    private var injectionContext: InjectionContext? = null
    private var articleContext: ArticleContext? = null
    /**
     * WebViewListener refreshes the page after a load only while this is UNKNOWN. The page
     * callbacks set it to RESTORING, PURCHASING or WAITING_FOR_SIGN_IN. Within this class, only an
     * entitlement Failure sets it back to UNKNOWN.
     */
    internal var state = State.UNKNOWN

    init {
        // Any product update from the IAP context re-renders the page context with freshly merged
        // products. It has no effect until a web view exists.
        iapContext?.onUpdateIapProductsCallback = { updateHtmlContext() }
    }

    /**
     * Builds the product list from purchaseInfoProvider, and returns an empty list when that
     * provider is missing. A purchased product always comes from the provider; any other product
     * is replaced by the cached entry with the same id, if there is one. Example: provider [A
     * PURCHASED, B not purchased] with cache [B PURCHASE_ERROR] gives [A PURCHASED, B
     * PURCHASE_ERROR].
     */
    private fun iapProducts(): List<SimpleIapProduct> {
        return (purchaseInfoProvider?.allProducts ?: emptyList()).map { product ->
            if (product.state != SimpleIapProduct.State.PURCHASED) {
                iapProducts?.firstOrNull { it.id == product.id } ?: product
            } else {
                product
            }
        }
    }

    /**
     * Loads an asset page into the given wrapper. With an HTTP port, the file is read on the fs
     * executor and loaded with a base URL from NewsArticleHttpUrlFactory: article assets when a
     * publisher id is given, app assets otherwise. Without a port, the file's file URL is loaded
     * directly.
     */
    @SuppressLint("AddJavascriptInterface")
    private fun loadHtmlFile(
        webViewWrapper: MraidWebViewWrapper?,
        htmlFile: AssetPackHtmlFile,
        publisherId: String?,
        contentHash: String?,
        injectionContext: InjectionContext?,
    ) {
        // The interface is added on every load, including a switch to another screen in the same
        // web view.
        webViewWrapper?.webView?.let {
            it.addJavascriptInterface(PaywallJavascriptInterface(this), "RichieAndroidPaywallJSI")
        }

        if (httpServerPort != null) {
            // The URL gains an injectionContext-<uuid>/ segment only for a non-empty context, and
            // only then is the context registered under its uuid string. A null or empty context
            // yields an empty segment and no registration.
            val hash = if (injectionContext == null || injectionContext.context?.isNotEmpty() != true) "" else "injectionContext-${injectionContext.uuid}/".also {
                InjectionContextProvider.contexts[injectionContext.uuid.toString()] = injectionContext
            }

            val url = if (publisherId != null) {
                NewsArticleHttpUrlFactory.articleAssets(httpServerPort, publisherId, contentHash, hash)
            } else {
                NewsArticleHttpUrlFactory.appAssets(httpServerPort, hash)
            }

            // The disk read stays off the UI thread. loadHtmlFileFromDisk then hands the web view
            // call to the UI executor.
            fsQueue.execute {
                loadHtmlFileFromDisk(htmlFile, webViewWrapper, url, "text/html", "UTF-8")
            }
        } else {
            val htmlFileFromDisk = htmlProvider.file(htmlFile)
            if (htmlFileFromDisk == null) {
                // A missing file tears the presenter down on the view's thread. The identity check
                // skips the teardown when the wrapper has been replaced or disposed in the
                // meantime. Posting also defers the check until after presentView has stored the
                // wrapper it is building, when presentView runs on the view's thread.
                containerView.post {
                    if (mraidWebViewWrapper === webViewWrapper) {
                        dispose(shouldRemoveView = true)
                    }
                }
                return
            }

            webViewWrapper?.webView?.loadUrl(FileExtensionsKt.toFileUrl(htmlFileFromDisk))
        }
    }

    private fun loadHtmlFileFromDisk(
        htmlFile: AssetPackHtmlFile,
        webViewWrapper: MraidWebViewWrapper?,
        baseUrl: String,
        mimeType: String,
        encoding: String,
    ) {
        // data is null when htmlProvider has no file for htmlFile.
        val data = htmlProvider.file(htmlFile)?.let { file ->
            Helpers.loadStringFromDisk(file)
        }
        uiQueue.execute {
            loadHtmlFileIntoWebView(data, webViewWrapper, baseUrl, mimeType, encoding)
        }
    }

    private fun loadHtmlFileIntoWebView(
        data: String?,
        webViewWrapper: MraidWebViewWrapper?,
        baseUrl: String,
        mimeType: String,
        encoding: String,
    ) {
        // Null data disposes the presenter and removes its current web view from the container.
        if (data != null) {
            webViewWrapper?.webView?.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, "")
        } else {
            dispose(shouldRemoveView = true)
        }
    }

    /**
     * Completes the pending request at most once; later calls find null and do nothing.
     */
    internal fun complete() {
        requestCompletable?.complete()
        requestCompletable = null
    }

    /**
     * This and the two screen loaders below switch the current web view to another bundled page.
     * When no wrapper exists, nothing is shown.
     */
    internal fun loadRegisterScreen(
        publisherId: String?,
        contentHash: String?,
        injectionContext: InjectionContext?,
    ) {
        loadHtmlFile(mraidWebViewWrapper, AssetPackHtmlFile.Register, publisherId, contentHash, injectionContext)
    }

    internal fun loadSignInScreen(
        publisherId: String?,
        contentHash: String?,
        injectionContext: InjectionContext?,
    ) {
        loadHtmlFile(mraidWebViewWrapper, AssetPackHtmlFile.SignInScreen, publisherId, contentHash, injectionContext)
    }

    internal fun loadSubscribeScreen(
        publisherId: String?,
        contentHash: String?,
        injectionContext: InjectionContext?,
    ) {
        loadHtmlFile(mraidWebViewWrapper, AssetPackHtmlFile.PaywallScreen, publisherId, contentHash, injectionContext)
    }

    /**
     * Refreshes the cache with the merged list, then returns a copy in which the product with the
     * given id is replaced by a new SimpleIapProduct carrying productState. Example: cache [A, B]
     * with id B and PURCHASING returns [A, B(PURCHASING)]. An unknown id returns the list
     * unchanged.
     */
    private fun subscriptionProductsWithModifiedProduct(
        productIdentifier: String,
        productState: SimpleIapProduct.State,
    ): List<SimpleIapProduct> {
        iapProducts = iapProducts()
        return iapProducts?.map {
            if (it.id == productIdentifier) {
                SimpleIapProduct(productIdentifier, productState)
            } else {
                it
            }
        } ?: emptyList()
    }

    /**
     * The default products are computed anew at each call. The method returns at once when no web
     * view is shown. The zip emits only after both the injection script and the access string
     * succeed; if either fails, the error is only logged and the page keeps its previous context.
     */
    internal fun updateHtmlContext(
        subscriptionProducts: List<SimpleIapProduct> = iapProducts(),
        isRestoring: Boolean = false,
    ) {
        val webViewWrapper = mraidWebViewWrapper ?: return
        val observable = generateMraidInjectionContext(
            articleContext?.publisherId,
            articleContext?.contentHash,
            injectionContext?.uuid?.toString(),
        )

        // Pairs the MRAID injection script with the access information
        Single.zip(
            observable,
            accessInformation,
        ) { t1: String, t2: String -> Pair(t1, t2) }.subscribeBy(
            onError = UpdateHtmlContextErrorHandler,
            onSuccess = UpdateHtmlContextHandler(
                webViewWrapper = webViewWrapper,
                presenter = this,
                subscriptionProducts = subscriptionProducts,
                isRestoring = isRestoring,
            ),
        )
    }

    /**
     * Throws if nativeRequestQueue is missing. The WebViewListener receives the listener value
     * read here, so a listener assigned later does not reach it. The page load starts inside
     * apply, before presentView stores the wrapper in mraidWebViewWrapper.
     */
    private fun webView(
        htmlFile: AssetPackHtmlFile,
        articleContext: ArticleContext?,
        injectionContext: InjectionContext?,
    ): MraidWebViewWrapper {
        val nativeRequestQueue = this.nativeRequestQueue!!
        val presenterListener = listener
        return MraidWebViewWrapper(
            context,
            globalKeyValueStore,
            nativeRequestQueue,
            configuration.isNestedScrollView,
        ).apply {
            webView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            webView.settings.domStorageEnabled = true
            webView.id = R.id.m_purchase_flow_web_view
            setListener(
                WebViewListener(
                    listener = presenterListener,
                    articleContext = articleContext,
                    injectionContext = injectionContext,
                    navigationCoordinator = navigationCoordinator,
                    presenter = this@PurchaseFlowViewPresenter,
                    mraidWebViewWrapper = this,
                ),
            )

            loadHtmlFile(
                this,
                htmlFile,
                articleContext?.publisherId,
                articleContext?.contentHash,
                injectionContext,
            )
        }
    }

    /**
     * True only when the configuration asks for it and a universal link opener is available.
     */
    internal fun handleActionsAsUniversalLinks(): Boolean {
        return configuration.handleActionsAsUniversalLinks && universalLinkOpener != null
    }

    /**
     * Returns null when no opener is available. The completion callback passed to the opener is
     * empty.
     */
    internal fun handleUniversalLink(
        articleContext: ArticleContext?,
        link: String,
    ): SelectionItemAction? = universalLinkOpener?.tryToOpenUniversalLink(
        link,
        NavigationSource.UniversalLink,
        articleContext?.id,
    ) {}

    /**
     * The external sign-in and registration flows are chosen only by whether the app config has
     * the matching URL.
     */
    internal fun hasExternalLogin() = userProfile.appConfig?.authenticationUrl != null

    internal fun hasExternalRegister() = userProfile.appConfig?.registrationUrl != null

    /**
     * Does nothing while the current web view is still in the container, so repeated calls keep
     * the open page. Otherwise the old wrapper and subscriptions are dropped before the new
     * entitlement subscription and web view are set up.
     */
    fun presentView(
        articleContext: ArticleContext? = null,
        injectionContext: InjectionContext? = null,
        requestCompletable: RequestCompletable? = null,
    ) {
        val existingWebView = mraidWebViewWrapper?.webView
        if (existingWebView != null && containerView.indexOfChild(existingWebView) != -1) {
            return
        }
        mraidWebViewWrapper?.dispose()
        disposeBag.clear()

        entitlementsProvider?.let {
            // Every successful update re-renders the page. While state is RESTORING, the update
            // clears the page's restoring flag without changing state. A failure resets state to
            // UNKNOWN, so later page loads refresh the context again.
            it.entitlementsUpdate?.subscribeBy(
                onNext = { update ->
                    when (update) {
                        is EntitlementsUpdate.Success -> when (state) {
                            State.RESTORING -> updateHtmlContext(isRestoring = false)
                            else -> updateHtmlContext()
                        }
                        is EntitlementsUpdate.Failure -> {
                            state = State.UNKNOWN
                            updateHtmlContext()
                        }
                    }
                },
            )?.disposeIn(disposeBag)
        }

        this.articleContext = articleContext
        this.injectionContext = injectionContext
        this.requestCompletable = requestCompletable

        screenTracker.currentScreenChanged("PurchaseFlowDisplayed")

        mraidWebViewWrapper = webView(initialHtmlFile, articleContext, injectionContext)
        mraidWebViewWrapper?.webView?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        mraidWebViewWrapper?.webView?.setBackgroundColor(Color.TRANSPARENT)
        containerView.addView(mraidWebViewWrapper?.webView)
    }

    fun updateContext() {
        updateHtmlContext()
    }

    /**
     * Steps run in this order: view removal (when asked), wrapper disposal, completion of the
     * pending request, subscription clear, then screen tracking. With shouldRemoveView false the
     * web view stays in the container, but mraidWebViewWrapper is null, so the next presentView
     * builds and adds a new one.
     */
    fun dispose(shouldRemoveView: Boolean) {
        if (shouldRemoveView) {
            containerView.removeView(mraidWebViewWrapper?.webView)
        }

        mraidWebViewWrapper?.dispose()
        mraidWebViewWrapper = null

        complete()

        disposeBag.clear()

        screenTracker.currentScreenChanged("PurchaseFlowClosed")
    }

    /**
     * The page is first rendered as restoring. The next successful entitlement update re-renders
     * it with isRestoring false.
     */
    override fun onRestorePurchases() {
        state = State.RESTORING

        updateHtmlContext(isRestoring = true)

        listener?.onRestorePurchases()
    }

    /**
     * The host is told before the page marks the product as PURCHASING.
     */
    override fun onStartPurchase(productIdentifier: String) {
        state = State.PURCHASING

        listener?.onStartPurchase(productIdentifier = productIdentifier)

        updateHtmlContext(subscriptionProducts = subscriptionProductsWithModifiedProduct(productIdentifier, SimpleIapProduct.State.PURCHASING))
    }

    /**
     * Only the product is marked as failed; state is left unchanged.
     */
    override fun onPurchaseError(productIdentifier: String) {
        updateHtmlContext(subscriptionProducts = subscriptionProductsWithModifiedProduct(productIdentifier, SimpleIapProduct.State.PURCHASE_ERROR))
    }

    override fun onSignIn(
        email: String,
        userId: String,
        userToken: String,
    ) {
        // The previous session is logged out before the new token and identity are stored.
        // Entitlements are then refreshed ignoring expiry, and any update that follows re-renders
        // the page through the presentView subscription. While state is WAITING_FOR_SIGN_IN, page
        // loads do not refresh the context.
        logOutInteractor.logOut()

        state = State.WAITING_FOR_SIGN_IN
        userTokenGateway?.token = userToken
        userProfile.setUserName(email)
        userProfile.setExternalUserId(userId)
        entitlementsProvider?.refreshEntitlementsIgnoringExpiry()

        LibraryAnalytics.setSignedIn(true)
        LibraryAnalytics.write(Event.create("Sign in successful"))

        complete()
    }
}

/**
 * The page's "news_access" where no article is shown: the access is unknown.
 */
fun legacyAccessInformation(): Single<String> = Single.just("unknown")

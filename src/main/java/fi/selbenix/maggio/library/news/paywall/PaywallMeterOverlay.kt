/*
 * Shows a paywall or meter overlay as a transparent full-size WebView laid over an article's
 * container, chosen by the state of a ViewModel. adjustViewsForPaywall either removes the overlay
 * or loads an asset-pack HTML file into one WebView, which stays in the container as a child
 * tagged with its wrapper and is reused. The viewModels map links each wrapper to its ViewModel
 * and article, so page events, permission clicks and purchase errors can find the article and free
 * story count. After the page loads, the page's context is filled with products and access
 * information, and callback URLs from the page go to the Listener or to paywallInfoProvider.
 */
package fi.selbenix.maggio.library.news.paywall

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.KeyValueStore
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.billing.SimpleIapProduct
import fi.selbenix.maggio.library.entitlements.PurchaseInfoProvider
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle
import fi.selbenix.maggio.library.news.NewsArticleHttpServer
import fi.selbenix.maggio.library.news.NewsArticleHttpUrlFactory
import fi.selbenix.maggio.library.news.PaywallInfoProvider
import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.paywall.PaywallHtmlContext
import fi.selbenix.maggio.library.paywall.PaywallIapContext
import fi.selbenix.maggio.library.paywall.PaywallJavascriptInterface
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.rxjava.Single
import java.util.concurrent.Executor

/**
 * Receives calls from the page's JavaScript interface and purchase errors from iapContext, and
 * passes sign-in, subscribe, register and purchase requests to listener.
 */
@Suppress("LongParameterList")
public class PaywallMeterOverlay(
    private val context: Context,
    private val globalKeyValueStore: KeyValueStore,
    private val paywallInfoProvider: PaywallInfoProvider,
    private val listener: Listener,
    internal val iapContext: PaywallIapContext,
    private val accessInformation: Single<String>,
) : PaywallJavascriptInterface.Listener, PaywallIapContext.PurchaseErrorListener {

    /**
     * Filled in setOverlayWithFile when the article or ViewModel changes and cleared in
     * removeOverlay; lookups return early when a wrapper has no entry.
     */
    private val viewModels = mutableMapOf<MraidWebViewWrapper, Pair<ViewModel, NewsArticleFeedArticle>>()
    private val webViewHttpEventProcessor = WebViewHttpEventProcessor()

    /**
     * Construction throws if UserProfile.newInstance gives null.
     */
    private val userProfile: UserProfile = UserProfile.newInstance(context) ?: throw Exception("no userprofile")
    private val fsExecutor: Executor = ExecutorPool.fsExecutor
    private val uiExecutor: Executor = ExecutorPool.uiExecutor

    /**
     * When set, the overlay HTML is loaded with a base URL for the article's assets on this
     * server's port; when null, the file is loaded by its file URI.
     */
    var httpServer: NewsArticleHttpServer? = null

    private fun addPaywallWebView(paywallOverlayContainer: ViewGroup): MraidWebViewWrapper {
        // The !! throws if Provider holds no request queue at this point.
        val webViewWrapper = MraidWebViewWrapper(context, globalKeyValueStore, nativeRequestQueue!!)

        webViewWrapper.webView.apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.TRANSPARENT)
            // existingOverlay finds the overlay through this tag, so it must stay the wrapper
            // itself.
            tag = webViewWrapper
            id = R.id.m_paywall_overlay_web_view
        }

        paywallOverlayContainer.addView(webViewWrapper.webView)
        return webViewWrapper
    }

    /**
     * Runs each time the article or ViewModel for a wrapper changes, adding the JavaScript
     * interface and replacing the wrapper's listener, which captures this viewModel.
     */
    @SuppressLint("AddJavascriptInterface")
    private fun configureWrapperForArticle(
        viewModel: ViewModel,
        webViewWrapper: MraidWebViewWrapper,
    ) {
        webViewWrapper.webView.addJavascriptInterface(PaywallJavascriptInterface(this), "RichieAndroidPaywallJSI")

        webViewWrapper.listener = object : MraidWebViewWrapper.Listener {
            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                return null
            }

            override fun skipOverrideUrlLoading(webView: View, url: String): Boolean {
                return false
            }

            override fun onLinkClicked(link: String?) {}
            // The success flag is not checked; with no purchase info provider the context is
            // filled with an empty product list.
            override fun onWebViewLoaded(success: Boolean) {
                val purchaseInfoProvider = purchaseInfoProvider
                val allProducts: Collection<SimpleIapProduct> = purchaseInfoProvider?.allProducts.orEmpty()
                updateHtmlContext(viewModel, webViewWrapper, allProducts)
            }

            override fun onWebViewLoadFailed(
                httpError: Int,
                description: String?,
                failingUrl: String?,
            ) {}

            override fun onOpenSignIn() {
                listener.onPaywallMeterSignIn(emptyMap())
            }

            override fun onClose() {}
            override fun onSetSwipingEnabled(enabled: Boolean) {}
            // Events are dropped once the wrapper has been removed from viewModels.
            override fun onEventReceived(eventName: String?, jsonPayloadString: String?) {
                val viewModelAndArticle = viewModels[webViewWrapper] ?: return
                val article = viewModelAndArticle.second
                webViewHttpEventProcessor.processEvent(eventName, jsonPayloadString, article.publisherId, null)
            }
            override fun onShowCustomView(
                webView: WebView,
                view: View,
                webViewCallback: WebChromeClient.CustomViewCallback,
            ) {}

            override fun onHideCustomView(webView: WebView) {}

            override fun onPageCommitVisible(view: WebView, url: String) {}

            override fun onShowFileChooser(
                callback: ValueCallback<Array<Uri?>?>?,
                params: WebChromeClient.FileChooserParams?,
            ): Boolean {
                return false
            }

            // Every URL reaching here is reported as handled, whether or not it parses to a known
            // callback; unknown callbacks do nothing.
            override fun contentInterceptedByClient(url: String): Boolean {
                when (val callback = PurchaseFlowWebViewCallbacks.onCallback(url)) {
                    is PurchaseFlowWebViewCallbacks.Callback.AskPermission -> handlePaywallPermissionClick(webViewWrapper)
                    is PurchaseFlowWebViewCallbacks.Callback.SignIn -> listener.onPaywallMeterSignIn(callback.params)
                    is PurchaseFlowWebViewCallbacks.Callback.Subscribe -> listener.onPaywallMeterSubscribe(callback.params)
                    is PurchaseFlowWebViewCallbacks.Callback.Register -> listener.onPaywallMeterRegister(callback.params)
                    else -> null
                }
                return true
            }

            override fun onConsoleMessage(message: String?) {}
            override fun onProgressChanged(view: WebView, newProgress: Int) {}

            override fun onSetConsent(consentJson: String) {}
        }
    }

    /**
     * Returns the first child tagged with a wrapper, so a container holds at most one overlay that
     * this code reuses.
     */
    private fun existingOverlay(paywallOverlayContainer: ViewGroup): MraidWebViewWrapper? {
        for (index in 0 until paywallOverlayContainer.childCount) {
            paywallOverlayContainer.getChildAt(index).tag?.let { tag ->
                if (tag is MraidWebViewWrapper) {
                    return tag
                }
            }
        }
        return null
    }

    /**
     * Both getters read Provider on every access, so the value can differ between calls.
     */
    private val nativeRequestQueue: IUrlDownloadQueue? get() = Provider.nativeRequestQueue.get()

    private val purchaseInfoProvider: PurchaseInfoProvider? get() = Provider.purchaseInfoProvider.get()

    /**
     * Asks for metered access to the article mapped to this wrapper; does nothing if the wrapper
     * has no entry.
     */
    private fun handlePaywallPermissionClick(
        webViewWrapper: MraidWebViewWrapper,
    ) {
        val viewModelAndArticle = viewModels[webViewWrapper] ?: return
        val article = viewModelAndArticle.second
        paywallInfoProvider.requestMeteredAccessToArticle(article.makeArticle())
    }

    /**
     * Detaches the WebView, drops its map entry and disposes the wrapper; with no overlay present
     * nothing happens.
     */
    private fun removeOverlay(paywallOverlayContainer: ViewGroup) {
        val wrapper = existingOverlay(paywallOverlayContainer)
        if (wrapper != null) {
            paywallOverlayContainer.removeView(wrapper.webView)
            viewModels.remove(wrapper)
            wrapper.dispose()
        }
    }

    private fun setOverlayWithFile(
        file: AssetPackHtmlFile?,
        article: NewsArticleFeedArticle,
        viewModel: ViewModel,
        paywallOverlayContainer: ViewGroup,
    ) {
        // A null file leaves any overlay already shown in place.
        if (file == null) return

        val webViewWrapper = existingOverlay(paywallOverlayContainer) ?: addPaywallWebView(paywallOverlayContainer)

        // Configure view model and article only in case they have changed
        val viewModelAndArticle = viewModels[webViewWrapper]
        val previousViewModel = viewModelAndArticle?.first
        val previousArticle = viewModelAndArticle?.second
        // Reloads only on a new article uuid or a ViewModel not equal to the last one; the same
        // article with an equal ViewModel keeps the page as it is.
        if (article.uuid() != previousArticle?.uuid() ||
            viewModel != previousViewModel
        ) {
            viewModels[webViewWrapper] = viewModel to article
            configureWrapperForArticle(viewModel, webViewWrapper)

            httpServer?.let {
                val assetsBaseUrl = NewsArticleHttpUrlFactory.articleAssets(it.listeningPort, article.publisherId, null)
                // The file is read on the filesystem executor and loaded back on the UI executor;
                // a missing asset file loads nothing and a failed read loads an empty page.
                fsExecutor.execute {
                    val assetFile = AssetPackHtmlProvider.INSTANCE.file(file)
                    if (assetFile == null) return@execute
                    val htmlData = Helpers.loadStringFromDisk(assetFile) ?: ""

                    uiExecutor.execute {
                        webViewWrapper.webView.loadDataWithBaseURL(assetsBaseUrl, htmlData, "text/html; charset=UTF-8", "UTF-8", "")
                    }
                }
            } ?: run {
                // Without a server the file URI is loaded on the calling thread.
                val assetFile = AssetPackHtmlProvider.INSTANCE.file(file)
                if (assetFile != null) {
                    webViewWrapper.webView.loadUrl(Uri.fromFile(assetFile).toString())
                }
            }
        }
    }
    /**
     * Subscribes to accessInformation on each call and, on success, pushes free stories left,
     * products and access information into the page; no error handler is given here.
     */
    private fun updateHtmlContext(
        viewModel: ViewModel,
        webViewWrapper: MraidWebViewWrapper,
        products: Collection<SimpleIapProduct>,
    ) {
        accessInformation.subscribeBy(
            onSuccess = { accessInformation ->
                PaywallHtmlContext.updateContext(
                    mraidWebViewWrapper = webViewWrapper,
                    freeArticlesLeft = viewModel.freeStoriesLeft,
                    subscriptionProducts = products,
                    accessInformation = accessInformation,
                    userProfile = userProfile,
                    isRestoring = false,
                    iapContext = iapContext
                )
            }
        )
    }

    /**
     * PAYWALL, METER_STRIP and NONE remove the overlay; the two overlay states load their own file
     * over the article.
     */
    internal fun adjustViewsForPaywall(
        viewModel: ViewModel,
        containerView: ViewGroup,
        article: NewsArticleFeedArticle,
    ) {
        when (viewModel.state) {
            ViewModel.State.PAYWALL -> removeOverlay(containerView)

            ViewModel.State.PAYWALL_OVERLAY -> setOverlayWithFile(viewModel.paywallOverlayFile, article, viewModel, containerView)
            ViewModel.State.METER_OVERLAY -> setOverlayWithFile(viewModel.meterOverlayFile, article, viewModel, containerView)
            ViewModel.State.METER_STRIP -> removeOverlay(containerView)
            ViewModel.State.NONE -> removeOverlay(containerView)

            // Other states leave the views unchanged
            else -> Unit
        }
    }

    /**
     * Refreshes every mapped overlay with the current product list, where the failed product is
     * marked. Example: products A and B with an error on B gives A unchanged and a copy of B with
     * state PURCHASE_ERROR.
     */
    override fun onPurchaseError(productIdentifier: String) {
        for ((wrapper, value) in viewModels) {
            if (value == null) continue
            // Takes the first element of the pair, the ViewModel.
            val (viewModel) = value
            val purchaseInfoProvider = purchaseInfoProvider
            val allProducts: Collection<SimpleIapProduct> = purchaseInfoProvider?.allProducts.orEmpty()

            updateHtmlContext(
                viewModel = viewModel,
                webViewWrapper = wrapper,
                products = allProducts.map { product ->
                    if (product.id == productIdentifier) {
                        product.copy(state = SimpleIapProduct.State.PURCHASE_ERROR)
                    } else {
                        product
                    }
                }
            )
        }
    }

    /**
     * Sign-in and restore requests from the page are ignored; starting a purchase is forwarded
     * with the product id.
     */
    override fun onSignIn(email: String, userId: String, userToken: String) {}
    override fun onRestorePurchases() {}
    override fun onStartPurchase(productIdentifier: String) {
        listener.onPaywallOverlayStartPurchase(productIdentifier)
    }

    /**
     * Implemented by the host to act on sign-in, subscribe and register callbacks, which carry the
     * callback URL's parameters, and on purchase starts.
     */
    public interface Listener {
        public fun onPaywallMeterSignIn(params: Map<String, String?>)
        public fun onPaywallMeterSubscribe(params: Map<String, String?>)
        public fun onPaywallMeterRegister(params: Map<String, String?>)
        public fun onPaywallOverlayStartPurchase(productIdentifier: String)
    }
}

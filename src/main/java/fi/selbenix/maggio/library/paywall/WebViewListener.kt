/*
 * Routes events from the purchase-flow web view back to its presenter and the host listener.
 * contentInterceptedByClient parses each intercepted URL into a callback and copies the callback's
 * params into the shared injection context. It then notifies the listener, opens a native modal,
 * hands a link to the universal link opener or loads another asset page through the presenter.
 * Returning true marks the URL as handled. Finished page loads refresh the injected context only
 * while the presenter is in its UNKNOWN state, and many of the other web view hooks do nothing.
 */
package fi.selbenix.maggio.library.paywall

import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.maggio.library.news.ArticleContext
import fi.selbenix.maggio.library.news.paywall.PurchaseFlowWebViewCallbacks
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter.InjectionContext
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter.Listener
import fi.selbenix.maggio.library.ui.NavigationCoordinator
import fi.selbenix.maggio.library.util.TemporaryObjectHolder

/**
 * The presenter builds one instance per web view. The listener field holds the value the presenter
 * had at that moment, whereas onClose reads presenter.listener when it is called.
 */
class WebViewListener(
    private val listener: Listener?,
    private val injectionContext: InjectionContext?,
    private val presenter: PurchaseFlowViewPresenter,
    private val articleContext: ArticleContext?,
    private val navigationCoordinator: NavigationCoordinator?,
    private val mraidWebViewWrapper: MraidWebViewWrapper,
) : MraidWebViewWrapper.Listener {
    override fun onConsoleMessage(message: String?) = Unit

    override fun contentInterceptedByClient(url: String): Boolean {
        val callback = PurchaseFlowWebViewCallbacks.onCallback(url)

        // This runs before the branch is chosen, so every callback type, including the fallback,
        // replaces additionalContext with its params. The next screen loaded with this injection
        // context sees those params.
        injectionContext?.additionalContext = callback.params

        return when (callback) {
            is PurchaseFlowWebViewCallbacks.Callback.ReturnToFrontPage -> {
                // The host is notified before the pending request is completed. complete() does
                // nothing when no request is pending.
                listener?.onCloseButtonClicked()

                presenter.complete()

                true
            }
            is PurchaseFlowWebViewCallbacks.Callback.CloseView -> {
                listener?.onCloseViewRequest()

                true
            }
            is PurchaseFlowWebViewCallbacks.Callback.ResetMeter -> {
                listener?.onResetMeterClicked()

                true
            }
            is PurchaseFlowWebViewCallbacks.Callback.SignIn -> {
                // Sign-in priority: an external authentication URL in the app config comes first,
                // then universal-link handling when configured. Otherwise the bundled sign-in page
                // is loaded into this same web view.
                if (presenter.hasExternalLogin()) {
                    TemporaryObjectHolder.INSTANCE.save("ArticleContext", articleContext)
                    navigationCoordinator?.showModalSignInView(mutableMapOf())
                } else if (presenter.handleActionsAsUniversalLinks()) {
                    presenter.handleUniversalLink(articleContext, url)
                } else {
                    presenter.loadSignInScreen(
                        articleContext?.publisherId,
                        articleContext?.contentHash,
                        injectionContext,
                    )
                }

                true
            }
            is PurchaseFlowWebViewCallbacks.Callback.Register -> {
                // Same priority as sign-in, decided by the app config's registration URL.
                if (presenter.hasExternalRegister()) {
                    TemporaryObjectHolder.INSTANCE.save("ArticleContext", articleContext)
                    navigationCoordinator?.showModalRegisterUserView(mutableMapOf())
                } else if (presenter.handleActionsAsUniversalLinks()) {
                    presenter.handleUniversalLink(articleContext, url)
                } else {
                    presenter.loadRegisterScreen(
                        articleContext?.publisherId,
                        articleContext?.contentHash,
                        injectionContext,
                    )
                }
                true
            }
            is PurchaseFlowWebViewCallbacks.Callback.Subscribe -> {
                // Subscribe has no external-URL step; only the universal-link setting decides how
                // it is handled.
                if (presenter.handleActionsAsUniversalLinks()) {
                    presenter.handleUniversalLink(articleContext, url)
                } else {
                    presenter.loadSubscribeScreen(
                        articleContext?.publisherId,
                        articleContext?.contentHash,
                        injectionContext,
                    )
                }

                true
            }
            is PurchaseFlowWebViewCallbacks.Callback.UniversalLink -> {
                // Opens the URL carried by the callback, not the raw intercepted one.
                presenter.handleUniversalLink(articleContext, callback.url)

                true
            }
            else -> {
                // Local pages are loaded straight into the web view
                if (Uri.parse(url).host == "localhost") {
                    mraidWebViewWrapper.webView.loadUrl(url)
                    true
                } else {
                    // Any other URL is handled only when the opener recognises it as a universal
                    // link. Returning false reports it as not intercepted.
                    val universalLinkOpener = presenter.universalLinkOpener

                    if (universalLinkOpener?.isUniversalLink(url) == true) {
                        presenter.handleUniversalLink(articleContext, url)

                        true
                    } else {
                        false
                    }
                }
            }
        }
    }

    override fun onLinkClicked(url: String?) = Unit

    override fun skipOverrideUrlLoading(webView: View, url: String): Boolean = false

    /**
     * Reads presenter.listener at call time, unlike the captured listener field.
     */
    override fun onClose() {
        presenter.listener?.onCloseButtonClicked()
    }

    /**
     * Events carry the article's publisher id and content hash; both are null when there is no
     * article context.
     */
    override fun onEventReceived(eventName: String?, query: String?) {
        presenter.webViewHttpEventProcessor.processEvent(
            eventName,
            query,
            articleContext?.publisherId,
            articleContext?.contentHash,
        )
    }

    /**
     * Always loads the bundled sign-in page, without the external-login and universal-link checks
     * that the SignIn callback makes.
     */
    override fun onOpenSignIn() {
        presenter.loadSignInScreen(
            articleContext?.publisherId,
            articleContext?.contentHash,
            injectionContext,
        )
    }

    override fun onSetSwipingEnabled(swipingEnabled: Boolean) = Unit

    override fun onPageCommitVisible(view: WebView, url: String) = Unit

    override fun onShowFileChooser(
        callback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams?,
    ): Boolean {
        // Without a media upload helper, the chooser is declined by returning false.
        return presenter.mediaUploadHelper?.showMediaChooserIfSupported(
            presenter.context,
            callback,
            params,
        ) ?: false
    }

    override fun onSetConsent(consentJson: String) = Unit

    override fun onProgressChanged(view: WebView, newProgress: Int) = Unit

    override fun onHideCustomView(webView: WebView) = Unit

    override fun onShowCustomView(
        webView: WebView,
        view: View,
        callback: WebChromeClient.CustomViewCallback,
    ) = Unit

    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        return null
    }

    override fun onWebViewLoaded(success: Boolean) {
        // success is ignored, so a failed load in UNKNOWN state also triggers the refresh. In the
        // other states, refreshes come only from the presenter's own calls and from entitlement
        // updates.
        if (presenter.state == PurchaseFlowViewPresenter.State.UNKNOWN) {
            presenter.updateHtmlContext()
        }
    }

    override fun onWebViewLoadFailed(errorCode: Int, description: String?, failingUrl: String?) = Unit
}

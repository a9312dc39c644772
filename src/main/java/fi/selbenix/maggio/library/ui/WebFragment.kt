/*
 * Shows one tab's web page inside a fragment. createWebFragment stores the URL, position,
 * navigation source and token key in arguments, and onCreate reads them back. onCreateView builds
 * a WebView wrapper and sends link taps to the universal link opener. It also hands user-opened
 * new windows to an intent launcher or an outside browser, then loads the page. On every login
 * change the page reloads, with the current token written into the URL fragment. onDestroy removes
 * the login listener and disposes the wrapper.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import fi.selbenix.common.Log
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.common.webview.WebViewWrapper
import fi.selbenix.common.webview.WebViewWrapperFactory
import fi.selbenix.googleads.registerWebViewForGoogleAds
import fi.selbenix.maggio.library.Dependencies
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.login.LoginStateProvider
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.SelectionItemAction

public class WebFragment : Fragment(), TabConfigEquality, ScrollableFragment, LoginStateProvider.Listener {

    private var contentUrl: String? = null
    private var position: Int = 0
    private var navigationSource: NavigationSource? = null
    /**
     * When this is null, no token is added to the URL.
     */
    private var urlContentTokenFragmentKey: String? = null

    /**
     * Each onCreateView replaces this, and the earlier wrapper is disposed first. It is null
     * before the first view is made and after onDestroy.
     */
    private var webViewWrapper: WebViewWrapper? = null
    private val mediaUploadHelper = WebViewMediaUploadHelper(this)

    /**
     * Replaces any fragment already in the URL with key=token. For example, with key "t" and token
     * "abc", a URL ending "#old" ends "#t=abc" instead. If the login state, the token or the key
     * is null, the URL comes back unchanged.
     */
    private fun decorateUrlIfNeeded(url: String): String {
        val loginState = Provider.loginStateProvider.get()
        val token = loginState?.currentToken
        val key = urlContentTokenFragmentKey
        if (token != null && key != null) {
            val uri = Uri.parse(url).buildUpon()
            uri.encodedFragment("$key=$token")
            return uri.build().toString()
        }
        return url
    }

    /**
     * Blanks the page first. The real load is then posted to the main looper with zero delay, so
     * it runs after the current call returns and not in the same step as the blank load.
     */
    private fun forceReload(url: String) {
        webViewWrapper?.loadUrl("about:blank")
        postDelayed(AndroidVersionUtils.mainLooperHandler(), delayMillis = 0) {
            webViewWrapper?.loadUrl(url)
        }
    }

    /**
     * Runs when the view is created and on each login change. Once the WebView has a URL, the load
     * goes through forceReload so the new token fragment is applied. A new WebView has no URL yet,
     * so it loads directly.
     */
    private fun loadUrl() {
        val url = contentUrl ?: return
        val decoratedURL = decorateUrlIfNeeded(url)
        val currentURL = webViewWrapper?.view?.url
        if (currentURL != null) {
            forceReload(decoratedURL)
        } else {
            webViewWrapper?.loadUrl(decoratedURL)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments
        if (arguments != null) {
            contentUrl = arguments.getString(KEY_CONTENT_URL)
            position = arguments.getInt(KEY_POSITION)
            urlContentTokenFragmentKey = arguments.getString(KEY_URL_CONTENT_TOKEN_FRAGMENT_KEY)
            // From Android 13 the typed getParcelable is used, and the deprecated form below that.
            // Either way the result is a NavigationSource, or null if it is missing or of another
            // type.
            navigationSource = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelable(KEY_NAVIGATION_SOURCE, NavigationSource::class.java)
            } else {
                @Suppress("DEPRECATION")
                arguments.getParcelable<Parcelable>(KEY_NAVIGATION_SOURCE)
            }) as? NavigationSource
        }

        // Registered once per fragment instance and removed again in onDestroy.
        Provider.loginStateProvider.get {
            it.addLoginStateListener(this)
        }
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns no view while the fragment has no activity.
        val activity = activity ?: return null
        val webViewWrapper = WebViewWrapperFactory.webViewWrapper(activity, null, true)
        webViewWrapper.view.webViewClient =
            object : WebViewClient() {
                // Returns true only when the opener exists and reports the link handled, which
                // stops the WebView from loading it. A missing opener or a null result counts as
                // NOT_HANDLED, and the WebView then loads the URL itself.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val universalLinkOpener = Provider.universalLinkOpener.value
                    val action = if (universalLinkOpener != null) {
                        Log.info("Trying to open URL from URL based section front: $url")
                        universalLinkOpener.tryToOpenUniversalLink(url, navigationSource ?: NavigationSource.UniversalLink, null) { }
                            ?: SelectionItemAction.NOT_HANDLED
                    } else {
                        SelectionItemAction.NOT_HANDLED
                    }
                    return action != SelectionItemAction.NOT_HANDLED
                }
            }

        // Support for multiple windows is what makes the WebView call onCreateWindow for pages
        // that open new windows.
        webViewWrapper.view.settings.setSupportMultipleWindows(true)
        webViewWrapper.view.settings.domStorageEnabled = true
        webViewWrapper.view.webChromeClient = object : WebChromeClient() {
            // Only windows opened by a user gesture are handled here. All others fall to the
            // default client, which declines them.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                if (isUserGesture) {
                    // If the hit test gives no URL, the focused link's href is requested into a
                    // Message. A "url" value found in its data is opened through the intent
                    // launcher.
                    val result = view?.hitTestResult
                    val hasUrl = result?.extra != null
                    if (!hasUrl) {
                        val msg = view?.handler?.obtainMessage()
                        if (view != null && msg != null) {
                            view.requestFocusNodeHref(msg)
                            val newWindowUrl = msg.data?.getString("url")
                            if (newWindowUrl != null) {
                                CommonIntentLauncher.openUrl(newWindowUrl, activity)
                                return true
                            }
                        }
                    }
                    // Otherwise the page gets a throwaway WebView as its new window, and that
                    // view's navigations go to the outside browser.
                    val context = requireContext()
                    openExternalUrlFromNewWebView(context, resultMsg)
                    return true
                }
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                return mediaUploadHelper.showMediaChooserIfSupported(requireContext(), filePathCallback, fileChooserParams)
            }
        }

        if (Dependencies.hasGoogleAds) {
            registerWebViewForGoogleAds(webViewWrapper.view)
        }

        // The old wrapper is disposed before the new one is stored. loadUrl runs after this
        // assignment so it acts on the new WebView.
        this.webViewWrapper?.dispose()
        this.webViewWrapper = webViewWrapper
        loadUrl()

        return webViewWrapper.view
    }

    /**
     * The WebView made here never loads anything itself: each non-blank URL it is asked to open
     * goes to the outside browser. If resultMsg carries no WebViewTransport, nothing is sent and
     * the window is not created.
     */
    private fun openExternalUrlFromNewWebView(context: Context, resultMsg: Message?) {
        val webView = WebView(context)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (!url.isNullOrBlank()) {
                    CommonIntentLauncher.openUrlInExternalBrowser(url, context)
                }
                return true
            }
        }

        val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return
        transport.webView = webView
        // Sending the message hands the transport's WebView back to the page as its new window.
        resultMsg?.sendToTarget()
    }

    override fun onDestroy() {
        super.onDestroy()

        Provider.loginStateProvider.get {
            it.removeLoginStateListener(this)
        }

        // Setting the field to null leaves loadUrl and resetScroll as no-ops after destruction.
        webViewWrapper?.dispose()
        webViewWrapper = null
    }

    /**
     * Reloads on every state change, so the fragment token follows the current login.
     */
    override fun onUserLoggedInStatusChanged(status: LoginStateProvider.LoginState) {
        loadUrl()
    }

    /**
     * Only the content URL decides whether this fragment stands for the given tab.
     */
    override fun matches(tabConfiguration: TabConfiguration): Boolean {
        return this.contentUrl == tabConfiguration.contentUrl
    }

    override fun resetScroll() {
        webViewWrapper?.view?.scrollTo(0, 0)
    }

    override fun getPosition(): Int {
        return position
    }

    /**
     * View models for this fragment get empty creation extras instead of the defaults built from
     * the fragment.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    public companion object {
        private const val KEY_CONTENT_URL = "contenturl"
        private const val KEY_POSITION = "position"
        private const val KEY_NAVIGATION_SOURCE = "navigationsource"
        private const val KEY_UPDATE_FRONT_TAB = "updatefronttab"
        private const val KEY_URL_CONTENT_TOKEN_FRAGMENT_KEY = "urlContentTokenFragmentKey"

        /**
         * The navigation source and updateFrontTab are stored only when they are non-null. The
         * token key is always stored, and a null key reads back as null in onCreate.
         */
        public fun createWebFragment(
            contentUrl: String,
            position: Int,
            navigationSource: NavigationSource?,
            updateFrontTab: Boolean?,
            urlContentTokenFragmentKey: String?
        ): WebFragment {
            val fragment = WebFragment()
            val arguments = Bundle()
            arguments.putString(KEY_CONTENT_URL, contentUrl)
            arguments.putInt(KEY_POSITION, position)
            if (navigationSource != null) {
                arguments.putParcelable(KEY_NAVIGATION_SOURCE, navigationSource)
            }
            if (updateFrontTab != null) {
                arguments.putBoolean(KEY_UPDATE_FRONT_TAB, updateFrontTab)
            }
            arguments.putString(KEY_URL_CONTENT_TOKEN_FRAGMENT_KEY, urlContentTokenFragmentKey)
            fragment.arguments = arguments
            return fragment
        }
    }
}

/*
 * Shows a local-news feed selection page in a web view placed inside the given container, and
 * handles what the page sends back. openEditorAt picks the empty-list page or the editor page and
 * records the ids saved so far. It then builds a wrapper whose HTML file is read on the
 * file-system executor and loaded on the UI executor, with a base URL on the local HTTP server.
 * The page reports a saved selection through a JavaScript interface, which lands in onSaveIdList,
 * and sends intercepted URLs that open the editor, close the view or load localhost pages in
 * place. selectionDidChange is shared state that is reported to the listener on close, and dispose
 * detaches and releases the web view.
 */
package fi.selbenix.maggio.library.localnews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.event.WebViewHttpEventProcessor
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.news.NewsArticleHttpServer
import fi.selbenix.maggio.library.news.NewsArticleHttpUrlFactory
import fi.selbenix.maggio.library.notifications.settingsui.PushNotificationSettings
import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.reader.Maggio
import java.io.File
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.Executor

/**
 * Acts as the listener of the JavaScript interface, so a save made in the page arrives in
 * onSaveIdList.
 */
class LocalNewsEditorPresenter(
    private val tabGroup: TabGroupConfig,
    private val httpServer: NewsArticleHttpServer,
    private val containerView: ViewGroup,
    private val htmlProvider: AssetPackHtmlProvider,
) : LocalNewsEditorJavascriptInterface.Listener {
    /**
     * Null until openEditorAt succeeds and again after dispose; showEditor reloads into whichever
     * wrapper is current.
     */
    private var mraidWebViewWrapper: MraidWebViewWrapper? = null
    private val globalKeyValueStore: KeyValueStore
    private val context: Context = containerView.context
    private val localNewsFeedIdListManager: ProviderSingleWrapper<LocalNewsFeedIdListManager>
    /**
     * Ids stored when the screen opened. They are filled in asynchronously by the manager
     * callback, so they may still be null when onSaveIdList compares against them.
     */
    private var initialIds: Array<String>? = null
    private var fsExecutor: Executor = ExecutorPool.fsExecutor
    private var uiExecutor: Executor = ExecutorPool.uiExecutor
    /**
     * True when the last save differed from initialIds. It is reset on each open and after close
     * has been reported.
     */
    private var selectionDidChange = false
    /**
     * Read once at construction; when null, loadHtmlFile registers the interface but loads no
     * HTML.
     */
    private val assetPack: AssetPack? = AssetPackHolder.assetPack
    private val webViewHttpEventProcessor: WebViewHttpEventProcessor
    private val userProfile: UserProfile?
    private val pushNotificationSettings: PushNotificationSettings?

    var listener: Listener? = null

    interface Listener {
        fun onCloseButtonClicked(selectionDidChange: Boolean)
    }

    init {
        globalKeyValueStore = Maggio.getGlobalKeyValueStore(context)
        localNewsFeedIdListManager = Provider.localNewsFeedIdListManager
        webViewHttpEventProcessor = WebViewHttpEventProcessor()

        userProfile = UserProfile.newInstance(context)
        val provider = Provider.pushNotificationConfigProvider
        val config = provider?.get()?.pushNotificationConfig
        // Settings exist only when both a profile and a push config are available; otherwise
        // enabling topics does nothing.
        if (userProfile != null && config != null) {
            pushNotificationSettings = PushNotificationSettings(userProfile, config)
        } else {
            pushNotificationSettings = null
        }
    }

    /**
     * Finds the tab configuration whose identifier equals tabId and turns on its related push
     * topic. Unknown ids and tabs without a topic change nothing, and topics are only enabled
     * here, never disabled.
     */
    private fun enablePushTopicFromTabId(tabId:String) {
        val configuration = userProfile?.tabConfigurations?.firstOrNull { configuration -> configuration.identifier == tabId}
        val topicId = configuration?.relatedPushTopicId
        if(topicId != null) {
            pushNotificationSettings?.setTopicEnabled(topicId, true)
        }
    }

    /**
     * Comparison is order-sensitive: initial [a, b] and saved [b, a] count as changed. A null
     * initialIds makes contentEquals false, so the flag becomes true.
     */
    override fun onSaveIdList(ids: Array<String>) {
        localNewsFeedIdListManager.get { manager ->
            selectionDidChange = !ids.contentEquals(initialIds)
            manager.save(ids)
            for(tabConfigId in ids) {
                enablePushTopicFromTabId(tabConfigId)
            }
        }
    }

    /**
     * Both asset names must be configured even though only one is used; a missing name or a
     * missing file logs an error and attaches nothing.
     */
    fun openEditorAt(screen: Screen) {
        val emptyListFilename =
            tabGroup.feedSelectionNoFeedsHTMLAsset ?: return Log.error("Unable to find required html file name.")
        val editorFilename =
            tabGroup.feedSelectionEditorHTMLAsset ?: return Log.error("Unable to find required html file name.")
        // Screen values other than these two throw.
        val file: File? = when (screen) {
            Screen.EMPTY_IDS_LIST -> htmlProvider.file(AssetPackHtmlFile.File(emptyListFilename))
            Screen.EDITOR -> htmlProvider.file(AssetPackHtmlFile.File(editorFilename))
            else -> throw NoWhenBranchMatchedException()
        }
        if (file == null) {
            Log.error("Unable to find required html files.")
            return
        }
        // Cleared so that a flag from an earlier session is not reported.
        selectionDidChange = false
        // Runs whenever the manager becomes available, possibly after this method returns.
        localNewsFeedIdListManager.get { manager -> initialIds = manager.ids }
        mraidWebViewWrapper = webView(file)
        // Replaces the white background set in webView() so the container shows through.
        mraidWebViewWrapper?.apply {
            webView?.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            webView?.setBackgroundColor(Color.TRANSPARENT)
        }
        containerView.addView(mraidWebViewWrapper?.webView)
    }

    fun dispose() {
        containerView.removeView(mraidWebViewWrapper?.webView)
        mraidWebViewWrapper?.apply {
            dispose()
        }
        mraidWebViewWrapper = null
    }

    /**
     * Read on each access; the !! throws if the provider or its value is missing, which aborts
     * webView().
     */
    private val nativeRequestQueue: IUrlDownloadQueue
        get() {
            return Provider.nativeRequestQueue?.get()!!
        }

    @SuppressLint("AddJavascriptInterface")
    private fun loadHtmlFile(wrapper: MraidWebViewWrapper?, file: File?) {
        if (file == null) {
            return
        }
        // Registered on every load, including reloads from showEditor, before the page content is
        // set.
        wrapper?.webView?.addJavascriptInterface(
            LocalNewsEditorJavascriptInterface(this),
            "RichieAndroidPaywallJSI"
        )
        // Any missing piece returns without loading, leaving the web view blank.
        val assetPack = assetPack ?: return
        val assetsDirFilename = assetPack.assetsDir ?: return
        val base = File(assetsDirFilename)
        val dirFile = File(file.parent ?: return)
        val relativeUrl = base.toURI().relativize(dirFile.toURI())
        val port = httpServer.listeningPort
        val baseUrl = NewsArticleHttpUrlFactory.appAsset(port, relativeUrl)
        // The disk read happens off the UI thread; the web view is touched only through
        // uiExecutor.
        fsExecutor.execute { loadHtmlFileOnDisk(file, wrapper, baseUrl, "text/html", "UTF-8") }
    }

    private fun loadHtmlFileOnDisk(
        file: File,
        wrapper: MraidWebViewWrapper?,
        baseUrl: String,
        mimeType: String,
        encoding: String,
    ) {
        // A failed read yields an empty page rather than an error.
        val html = Helpers.loadStringFromDisk(file) ?: ""

        uiExecutor.execute {
            loadHtmlInWebView(wrapper, baseUrl, html, mimeType, encoding)
        }
    }

    private fun loadHtmlInWebView(
        wrapper: MraidWebViewWrapper?,
        baseUrl: String,
        html: String,
        mimeType: String,
        encoding: String,
    ) {
        wrapper?.webView?.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, "")
    }

    /**
     * Switches the current web view to the editor page when the empty-list page asks for it;
     * initialIds and selectionDidChange are left as they are.
     */
    private fun showEditor() {
        val editorFilename = tabGroup.feedSelectionEditorHTMLAsset ?: return Log.error("Unable to find required html file name.")
        val editorFile = htmlProvider.file(AssetPackHtmlFile.File(editorFilename))
        loadHtmlFile(mraidWebViewWrapper, editorFile)
    }

    /**
     * Creates the wrapper and enables DOM storage so page scripts can keep local storage, then
     * starts loading the file. Most wrapper callbacks are ignored; only URL interception and
     * events are handled.
     */
    private fun webView(file: File?): MraidWebViewWrapper {
        val wrapper = MraidWebViewWrapper(context, globalKeyValueStore, nativeRequestQueue)

        wrapper.webView.apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            background = ColorDrawable(Color.WHITE)
            settings.domStorageEnabled = true
        }
        wrapper.setListener(object : MraidWebViewWrapper.Listener {
            override fun onOpenSignIn() = Unit
            override fun onWebViewLoaded(isDismissable: Boolean) = Unit
            override fun onWebViewLoadFailed(errorCode: Int, description: String?, failingUrl: String?) = Unit
            override fun onPageCommitVisible(view: WebView, url: String) = Unit
            override fun onProgressChanged(view: WebView, newProgress: Int) = Unit
            override fun onShowCustomView(webView: WebView, view: View, callback: WebChromeClient.CustomViewCallback) = Unit
            override fun onHideCustomView(webView: WebView) = Unit
            override fun onShowFileChooser(
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?,
            ): Boolean = false

            override fun onLinkClicked(url: String?) = Unit
            override fun onConsoleMessage(consoleMessage: String?) = Unit
            override fun onSetConsent(json: String) = Unit
            override fun onSetSwipingEnabled(enabled: Boolean) = Unit
            override fun onClose() = Unit
            // Returns true for URLs handled here: the two callback URLs and any localhost URL,
            // which is loaded in place. Everything else returns false.
            override fun contentInterceptedByClient(contentUrlString: String): Boolean {
                when(LocalNewsEditorWebViewCallbacks.onCallback(contentUrlString)) {
                    LocalNewsEditorWebViewCallbacks.Callback.OPEN_EDITOR -> {
                        showEditor()
                        return true
                    }
                    LocalNewsEditorWebViewCallbacks.Callback.CLOSE_VIEW -> {
                        // Reports the flag and then clears it, so a second close without a new
                        // save reports false.
                        listener?.onCloseButtonClicked(selectionDidChange)
                        selectionDidChange = false
                        return true
                    }
                    else -> {
                        // Urls served from localhost are loaded in this web view
                        val contentUrl = try {
                            URL(contentUrlString)
                        } catch (e: MalformedURLException) {
                            null
                        }
                        if (contentUrl?.host == "localhost") {
                            wrapper.webView.loadUrl(contentUrlString)
                            return true
                        }
                    }
                }

                return false
            }

            // Page events go to the HTTP event processor without the two extra arguments.
            override fun onEventReceived(eventName: String?, content: String?) {
                webViewHttpEventProcessor.processEvent(eventName, content, null, null)
            }

            override fun skipOverrideUrlLoading(view: View, url: String) = false
            override fun shouldInterceptRequest(view: WebView, request: String): WebResourceResponse? = null
        })
        loadHtmlFile(wrapper, file)
        return wrapper
    }
}

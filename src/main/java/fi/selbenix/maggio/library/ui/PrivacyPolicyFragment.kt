/*
 * Shows a bundled HTML policy page in an MRAID web view, served by a local HTTP server that this
 * fragment owns. onCreate reads the file name and the closeable flag from the arguments that
 * newInstance builds. onCreateView then checks that the file exists in the asset pack, starts the
 * server, sets up the web view and loads the page's local URL. A missing name, a wrong layout root
 * or an absent file only sets a flag, and onResume turns that flag into a close through the
 * navigation coordinator. The server is stopped in onDestroy.
 */
package fi.selbenix.maggio.library.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.KeyValueStore
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.model.PrivacyPolicyConsent
import fi.selbenix.maggio.library.news.NewsArticleHttpServer
import fi.selbenix.maggio.library.news.NewsArticleHttpUrlFactory
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder
import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.maggio.reader.Maggio

import java.util.concurrent.Executors

class PrivacyPolicyFragment : Fragment() {

    /**
     * Set in onCreate from the arguments. It stays null when no name was passed, and that leads to
     * a deferred close.
     */
    private var filename: String? = null
    private var httpServer: NewsArticleHttpServer? = null
    private var mraidWebViewWrapper: MraidWebViewWrapper? = null
    private var mraidConsentListener: MraidConsentListener? = null
    /**
     * Set by the failure paths in onCreate and onCreateView, and read in onResume to schedule the
     * close.
     */
    private var closeAfterViewCreated: Boolean = false
    /**
     * When false, the toolbar is hidden and the backgrounds are transparent, so no close button is
     * offered.
     */
    private var closeable: Boolean = false

    private val localeContext: LocaleContext = LocaleContextHolder.localeContext

    /**
     * Looked up on every access, so it can be null. onCreateView asserts that it is non-null.
     */
    private val nativeRequestQueue: IUrlDownloadQueue?
        get() = Provider.nativeRequestQueue.get()

    private val privacyPolicyConsent: PrivacyPolicyConsentInterface?
        get() = Provider.privacyPolicyConsent.get()

    private val navigationCoordinator: NavigationCoordinator?
        get() = Provider.navigationCoordinator.value

    private fun close() {
        navigationCoordinator?.closeFragment(this)
    }

    private fun closeAfterViewCreated() {
        closeAfterViewCreated = true
    }

    /**
     * Returns empty extras instead of the fragment's default creation extras.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras {
        return CreationExtras.Empty
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        filename = arguments?.getString(POLICY_FILE_NAME_KEY)
        // With no file name there is nothing to load. The close is deferred, and closeable keeps
        // its false default.
        if (filename == null) {
            closeAfterViewCreated()
            return
        }
        // A missing key reads as false.
        closeable = arguments?.getBoolean(CLOSEABLE_KEY) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView = inflater.inflate(R.layout.m_closeable_webview_with_toolbar, container, false)
        // If the inflated root is not a LinearLayout, the fragment returns no view at all and
        // closes later.
        val view = contentView as? LinearLayout
        if (view == null) {
            closeAfterViewCreated()
            return null
        }

        // Keeps the name only if the asset pack resolves it. Otherwise the empty layout is
        // returned and a close is scheduled.
        val filename = this.filename?.takeIf { AssetPackHtmlProvider.INSTANCE.file(AssetPackHtmlFile.File(it)) != null }
        if (filename == null) {
            closeAfterViewCreated()
            return view
        }

        // Reuses a server left from an earlier view creation, so recreating the view does not
        // start a second one. The article provider always yields null, and the MRAID file provider
        // falls back to null when no factory is registered.
        httpServer = httpServer ?: NewsArticleHttpServer(
            { null },
            NewsFeedProviderFactoryHolder.factory?.mraidFileProvider ?: { null },
            Executors.newSingleThreadScheduledExecutor(),
            ExecutorPool.cpuExecutor,
        ).apply {
            start()
        }

        val keyValueStore: KeyValueStore? = context?.let { Maggio.getGlobalKeyValueStore(it) }
        // Both the global key-value store and the request queue must exist at this point; a null
        // throws.
        val mraidWebViewWrapper = MraidWebViewWrapper(requireContext(), keyValueStore!!, nativeRequestQueue!!)
        val webView = mraidWebViewWrapper.webView
        this.mraidWebViewWrapper = mraidWebViewWrapper
        webView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.addView(webView)

        val privacyPolicyConsent = privacyPolicyConsent as? PrivacyPolicyConsent
        // Uses port 80 when the server reports no listening port.
        val listeningPort = httpServer?.listeningPort ?: 80
        val url = NewsArticleHttpUrlFactory.appAsset(listeningPort, filename)

        webView.settings.domStorageEnabled = true
        // The listener gets null if the provided consent object is not a PrivacyPolicyConsent. Its
        // lambda lets the page close this fragment.
        val mraidConsentListener = MraidConsentListener(privacyPolicyConsent, { close() })
        this.mraidConsentListener = mraidConsentListener
        mraidWebViewWrapper.setListener(mraidConsentListener)
        // Links from the policy page open outside the web view
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String,
            ): Boolean {
                val context = context ?: return true
                CommonIntentLauncher.openUrl(url, context)
                return true
            }
        }

        val closeButton = view.findViewById<Button>(R.id.m_closeable_webview_close_button)!!
        val toolBar = view.findViewById<Toolbar>(R.id.m_closeable_webview_toolbar)!!

        if (closeable) {
            closeButton.visibility = View.VISIBLE
            closeButton.text = localeContext.getString(R.string.ui_close_button)
            closeButton.setOnClickListener { close() }
        } else {
            // For a non-closeable page, the toolbar is removed and both backgrounds are cleared,
            // so the page shows over whatever lies behind the fragment.
            toolBar.visibility = View.GONE
            view.setBackgroundColor(Color.TRANSPARENT)
            webView.setBackgroundColor(Color.TRANSPARENT)
        }

        // Loading comes last, after the listener, the client and the toolbar state are set, so the
        // first load already goes through them.
        webView.loadUrl(url)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the single server that onCreateView started or reused.
        httpServer?.stop()
    }

    override fun onResume() {
        super.onResume()
        // A close requested before the view existed is carried out once the fragment is resumed
        if (closeAfterViewCreated) {
            // Even with a zero delay, the close is posted to the looper, so it runs after onResume
            // returns rather than inside it.
            AndroidVersionUtils.currentLooperHandler().postDelayed(0L) {
                close()
            }
        }
    }

    companion object {
        private const val CLOSEABLE_KEY = "CLOSEABLE_KEY"
        private const val POLICY_FILE_NAME_KEY = "POLICY_FILE_NAME_KEY"

        /**
         * Builds the arguments bundle that onCreate reads back under the same two keys.
         */
        fun newInstance(fileName: String, closeable: Boolean): PrivacyPolicyFragment =
            PrivacyPolicyFragment().apply {
                arguments = Bundle().apply {
                    putString(POLICY_FILE_NAME_KEY, fileName)
                    putBoolean(CLOSEABLE_KEY, closeable)
                }
            }
    }
}

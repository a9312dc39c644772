/*
 * Shows a horizontally swiped run of news articles and slot ad pages under a configurable top bar,
 * with a page indicator, a paywall meter strip and purchase-flow overlays. The companion factories
 * check the network, write an arguments bundle and hand the new fragment to the fragment
 * presenter. onCreate reads those arguments and builds the chain of JavaScript article source,
 * NewsArticlesSwiper, NewsPagerAdapter, SwiperViewController and local NewsArticleHttpServer.
 * onCreateView then attaches the controller's view. Swiper and web view callbacks set currentIndex
 * and start lifecycle-scoped coroutines for analytics, the title, the share button and the
 * paywall. Paywall state callbacks run back through updatePaywall. onDestroyView drops view
 * references and subscriptions, and onDestroy stops the server and the adapter.
 */
package fi.selbenix.maggio.library.news

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras

import com.google.android.material.appbar.AppBarLayout

import fi.selbenix.ads.AdManager
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.Mutable
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.coroutineSingle
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.valueResult
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.analytics.PreviousScreenAnalyticsDataTracker
import fi.selbenix.maggio.library.analytics.PreviousScreenAnalyticsDataTrackerHolder
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.billing.PurchaseManagerProvider
import fi.selbenix.maggio.library.billing.purchaseWithSubscriptionUpgradeCheck
import fi.selbenix.maggio.library.event.Gesture
import fi.selbenix.maggio.library.event.UIEventHelperKt.onLinkClickedFromArticle
import fi.selbenix.maggio.library.model.ArticleCloseMode
import fi.selbenix.maggio.library.n3k.ViewExtensionsKt
import fi.selbenix.maggio.library.news.analytics.PageViewAnalyticsEventWriter
import fi.selbenix.maggio.library.news.analytics.PaywallAnalyticsHelperKt.onArticlePaymeterConsumed
import fi.selbenix.maggio.library.news.analytics.onArticlesViewClosed
import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration
import fi.selbenix.maggio.library.news.model.NewsPhoto
import fi.selbenix.maggio.library.news.paywall.PaywallMeterOverlay
import fi.selbenix.maggio.library.news.paywall.PaywallMeterStripView
import fi.selbenix.maggio.library.news.paywall.ViewModel
import fi.selbenix.maggio.library.news.paywall.ViewModelProvider
import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesService
import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.paywall.NewsArticleAccessState
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.paywall.NewsPaywallArticleAccessStateListener
import fi.selbenix.maggio.library.paywall.NewsPaywallStateListener
import fi.selbenix.maggio.library.paywall.PaywallIapContext
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.FrontTabTracker
import fi.selbenix.maggio.library.ui.FrontTabTrackerHolder
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.ui.OrientationControlActivity
import fi.selbenix.maggio.library.ui.ScreenTracker
import fi.selbenix.maggio.library.ui.ScreenTrackerHolder
import fi.selbenix.maggio.library.ui.SubscriptionRestoreUiNotifier
import fi.selbenix.maggio.library.ui.config.NavigationMode
import fi.selbenix.maggio.library.ui.config.TopBarConfig
import fi.selbenix.maggio.library.ui.manageMiniplayer
import fi.selbenix.maggio.library.ui.setupTopBarInView
import fi.selbenix.maggio.library.ui.titleModeFromNavigationSource
import fi.selbenix.maggio.library.ui.view.ConfigurableScrollingViewBehavior
import fi.selbenix.maggio.library.ui.view.ToolbarScrollIndicator
import fi.selbenix.maggio.library.util.IUniversalLinkOpener
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.maggio.library.util.UIUtils
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.swiper.Swiper
import fi.selbenix.swiper.SwiperView
import fi.selbenix.swiper.SwiperViewController

import kotlinx.coroutines.launch

import org.chromium.net.CronetEngine

import java.util.UUID
import java.util.concurrent.Executors

/**
 * The fragment is the single callback target for the pager adapter's web view and data-set events,
 * the swiper's page and pan events, the paywall's state and per-article access changes, and the
 * purchase flow and meter overlay buttons. Most callbacks only act once currentIndex,
 * overlayContainer or the swiper objects from onCreate exist.
 */
class NewsArticleFragment : Fragment(),
    NewsPagerAdapter.WebViewListener,
    Swiper.Delegate,
    NewsPagerAdapter.DataSetListener,
    PaywallInfoProvider,
    NewsPaywallArticleAccessStateListener,
    PurchaseFlowViewPresenter.Listener,
    NewsPaywallStateListener,
    PaywallMeterOverlay.Listener
{

    // When passed to pushNewsArticleFragment, its swiperContent() result replaces the content that
    // the user profile would otherwise build for the group and feed.
    class DynamicFeedContent(
        val feedUrl: String,
        val feedProvider: NewsFeedProviderImpl,
    )

    // Holds the argument keys, the two factory entry points and the section-title lookup used for
    // titles and analytics.
    companion object {

        /**
         * Bundle keys written by createFragment and createFragmentForRemoteArticle, and read back
         * in onCreate and setStartPosition.
         */
        const val KEY_NEWS_DISPLAY_CONFIGURATION: String = "news_display_configuration"
        const val NAVIGATION_SOURCE = "navigation_source"
        const val CONTENT: String = "content"
        const val SOURCE_ARTICLE_ID: String = "source_article_id"
        const val SOURCE_ARTICLE_PUBLISHER_ID: String = "source_article_publisher_id"
        const val SOURCE_ARTICLE_CONTENT_HASH: String = "source_article_content_hash"
        const val SOURCE_ARTICLE_FEED_INDEX: String = "source_article_feed_index"
        const val SOURCE_FEED_URL: String = "source_feed_url"
        const val GROUP_ID: String = "group_id"
        const val MODAL: String = "modal"
        const val UPDATE_FRONT_TAB: String = "update_front_tab"
        const val SHOULD_DISABLE_SWIPER: String = "should_disable_swiper"
        const val FORCED_BACK_TITLE: String  = "forced_back_title"
        const val UNIVERSAL_LINK_PARSER_JS: String = "articles_link_id_extractor_js"

        /**
         * Returns false only when the offline check refuses the article. Otherwise it builds the
         * fragment and passes a PushNewsArticleFragment action to Provider.fragmentPresenter.last.
         * A true result means the fragment was built and handed over, not that it is already on
         * screen.
         */
        @JvmStatic
        fun pushNewsArticleFragment(
            activity: Activity,
            userProfile: UserProfile,
            articlesDisplayConfiguration: NewsArticlesDisplayConfiguration?,
            navigationSource: NavigationSource,
            article: NewsArticle,
            groupId: String?,
            shouldDisableSwiper: Boolean = false,
            updateFrontTab: Boolean = true,
            modal: Boolean = false,
            forcedBackTitle: String? = null,
            content: DynamicFeedContent? = null
        ): Boolean {
            // Stops before any bundle is built, so an article refused offline never creates a
            // fragment.
            if (!checkNetworkForOnlineArticle(activity = activity, article = article)) return false

            val newsArticleFragment = createFragment(
                userProfile,
                articlesDisplayConfiguration,
                navigationSource,
                article,
                groupId,
                shouldDisableSwiper,
                updateFrontTab,
                modal,
                forcedBackTitle,
                content
            )

            Provider.fragmentPresenter.last(PushNewsArticleFragment(newsArticleFragment))
            return true
        }

        /**
         * Only articles that load from an external URL are blocked offline; local content passes.
         * Offline with an external article shows the localized toast and gives false, while the
         * same article online gives true.
         */
        private fun checkNetworkForOnlineArticle(activity: Activity, article: NewsArticle): Boolean {
            val networkStateProvider = NetworkStateProvider(activity)
            val localizer = LocaleContextHolder.getLocaleContext()

            if (!networkStateProvider.isInternetConnectionAvailable() && article.shouldBeLoadedFromExternalUrl()) {
                Toast.makeText(
                    activity,
                    localizer.getString(R.string.ui_article_not_available_in_offline_mode),
                    Toast.LENGTH_LONG
                ).show()

                return false
            }

            return true
        }

        @JvmStatic
        private fun createFragment(
            userProfile: UserProfile,
            articlesDisplayConfiguration: NewsArticlesDisplayConfiguration?,
            navigationSource: NavigationSource,
            article: NewsArticle,
            groupId: String?,
            shouldDisableSwiper: Boolean,
            updateFrontTab: Boolean,
            modal: Boolean,
            forcedBackTitle: String?,
            content: DynamicFeedContent?
        ): NewsArticleFragment {

            // The swiper is disabled when either the article itself asks for it or the caller
            // does.
            val forceDisableSwiper = article.swipeDisabled || shouldDisableSwiper

            // Caller-supplied dynamic content wins. Only without it does the user profile build
            // the swiper content from the group id, the feed URL and the disable flag.
            val articleContent = content?.swiperContent() ?: userProfile.swiperContent(
                groupId,
                article.sourceFeedUrl,
                forceDisableSwiper,
                article.uuid()
            )

            // The source article id argument is the article's uuid written as a string.
            val sourceArticleId = Mutable(article.uuid())
            val arguments = Bundle().apply {
                putString(SOURCE_ARTICLE_ID, sourceArticleId.value.toString())
                putString(SOURCE_ARTICLE_PUBLISHER_ID, article.publisherId)
                putString(SOURCE_ARTICLE_CONTENT_HASH, article.contentHash)
                putBoolean(SHOULD_DISABLE_SWIPER, forceDisableSwiper)
                // With the swiper disabled, the feed index, feed URL and group id are left out.
                // onCreate then reads the index as -1 and falls back to matching by publisher id
                // and content hash, and groupId stays null, so no front tab is tracked.
                if (!forceDisableSwiper) {
                    putInt(SOURCE_ARTICLE_FEED_INDEX, article.originalIndex)
                    putString(SOURCE_FEED_URL, article.sourceFeedUrl)
                    putString(GROUP_ID, groupId)
                }
                putParcelable(KEY_NEWS_DISPLAY_CONFIGURATION, articlesDisplayConfiguration)
                putParcelable(NAVIGATION_SOURCE, navigationSource)
                putBoolean(UPDATE_FRONT_TAB, updateFrontTab)
                putBoolean(MODAL, modal)
                putString(FORCED_BACK_TITLE, forcedBackTitle)
                putParcelable(CONTENT, articleContent)
                // The parser script argument is present only when the app config supplies one.
                userProfile.appConfig?.newsConfig?.universalLinkParserJs?.let {
                    putString(UNIVERSAL_LINK_PARSER_JS, it)
                }
            }

            // The fragment is created with its no-argument constructor and gets its state only
            // through arguments, which the framework keeps when it recreates the fragment.
            return NewsArticleFragment().apply {
                this.arguments = arguments
            }
        }

        /**
         * Returns false when the remote factory gives null, which only happens without a
         * connection. Otherwise the fragment goes to the presenter as a PushRemoteArticleFragment.
         */
        @JvmStatic
        fun pushNewsArticleFragmentForRemoteArticle(
            activity: Activity,
            article: NewsArticle,
            displayConfiguration: NewsArticlesDisplayConfiguration?,
            navigationSource: NavigationSource,
            updateFrontTab: Boolean,
            userProfile: UserProfile
        ): Boolean {
            val fragment: Fragment = createFragmentForRemoteArticle(
                activity,
                article,
                displayConfiguration,
                navigationSource,
                updateFrontTab,
                userProfile
            ) ?: return false

            Provider.fragmentPresenter.last(PushRemoteArticleFragment(fragment))

            return true
        }

        /**
         * Unlike createFragment, any article is refused offline, not just external ones. The
         * bundle has no feed URL, group id or SHOULD_DISABLE_SWIPER, so onCreate reads the swiper
         * as enabled by default and tracks no front tab.
         */
        @JvmStatic
        private fun createFragmentForRemoteArticle(
            activity: Activity,
            article: NewsArticle,
            displayConfiguration: NewsArticlesDisplayConfiguration?,
            navigationSource: NavigationSource,
            updateFrontTab: Boolean,
            userProfile: UserProfile
        ): Fragment? {
            val networkStateProvider = NetworkStateProvider(activity)
            val localizer = LocaleContextHolder.getLocaleContext()

            if (!networkStateProvider.isInternetConnectionAvailable()) {
                Toast.makeText(
                    activity,
                    localizer.getString(R.string.ui_article_not_available_in_offline_mode),
                    Toast.LENGTH_LONG
                ).show()

                return null
            }

            val arguments = Bundle().apply {
                putString(SOURCE_ARTICLE_ID, article.uuid().toString())
                putString(SOURCE_ARTICLE_PUBLISHER_ID, article.publisherId)
                putString(SOURCE_ARTICLE_CONTENT_HASH, article.contentHash)
                putInt(SOURCE_ARTICLE_FEED_INDEX, article.originalIndex)
                putParcelable(KEY_NEWS_DISPLAY_CONFIGURATION, displayConfiguration)
                putParcelable(NAVIGATION_SOURCE, navigationSource)
                putBoolean(UPDATE_FRONT_TAB, updateFrontTab)
                // Remote articles are always modal, which gives them the close button in
                // configureCloseMode and no section title in updateTitle.
                putBoolean(MODAL, true)
                // The swiper content is a one-item list holding just this article.
                putParcelable(CONTENT, ArticleSwiperContent(listOf(article)))
                userProfile.appConfig?.newsConfig?.universalLinkParserJs?.let {
                    putString(UNIVERSAL_LINK_PARSER_JS, it)
                }
            }

            return NewsArticleFragment().apply {
                this.arguments = arguments
            }
        }

        /**
         * Gives an empty string where titleFromSection finds no section, so analytics and the
         * gallery always get a text value.
         */
        private fun sectionNameForPageIndex(
            index: Int,
            sections: List<TocViewEntry>
        ): String {
            return titleFromSection(index, sections) ?: ""
        }

        /**
         * Scans the sections from last to first and returns the first one whose 1-based start page
         * is at or before the page. With sections starting at pages 1, 4 and 9, page index 5 (page
         * 6) gives the page-4 section. A section with no page number counts as Int.MAX_VALUE, so
         * it never matches. Page index 0 with the first section at page 2 gives null.
         */
        private fun titleFromSection(
            pageIndex: Int,
            sections: List<TocViewEntry>
        ): String? {
            for (section in sections.reversed()) {
                if ((section.pageNumber ?: Int.MAX_VALUE) <= pageIndex + 1) {
                    return section.title
                }
            }

            return null
        }
    }

    // Read once when the fragment is constructed; used for the close button label and the default
    // section title.
    private val localeContext: LocaleContext = LocaleContextHolder.getLocaleContext()

    // Built in onCreate from the attached activity; its appConfig drives ASJS, the top bar mode,
    // scroll behaviour and the overscroll setting.
    private var userProfile: UserProfile? = null

    private var networkStateProvider: NetworkStateProvider? = null

    // Exists only when onCreate completed the full setup; onDestroy invalidates it and sets it to
    // null.
    private var newsPagerAdapter: NewsPagerAdapter? = null

    // Assigned only on the full-setup path of onCreate. The readers in this class reach it through
    // a non-null currentIndex or swiperView, and those exist only on that path.
    private lateinit var fragmentArticles: NewsArticleFragmentArticles

    private var swiperView: SwiperView? = null

    private var swiperController: SwiperViewController? = null

    // Started in onCreate and stopped in onDestroy. Its listeningPort goes to every purchase flow
    // presenter, and photo gallery lookups read full articles from it.
    private var httpServer: NewsArticleHttpServer? = null

    // Null until the swiper reports the first page appearing. Most actions that need the current
    // article return early while it is null.
    private var currentIndex: Int? = null

    private var toolbarScrollIndicator: ToolbarScrollIndicator? = null

    private var titleView: TextView? = null

    // Shown only with the plain top bar; updateShareButtonVisibility hides it when the buttons bar
    // is in use.
    internal var shareArticleButton: ImageButton? = null

    // In updateTitle it takes priority over the section title but not over the article counter.
    private var forcedBackTitle: String? = null

    private var showArticleCounter = false

    /**
     * Display configuration of the articles, read from the fragment arguments.
     */
    private lateinit var newsArticlesDisplayConfiguration: NewsArticlesDisplayConfiguration

    /**
     * The navigation source as passed in the initial arguments.
     */
    private lateinit var originalNavigationSource: NavigationSource

    /**
     * The navigation source of the current page. It's initially set to the initial navigation source.
     */
    internal lateinit var navigationSource: NavigationSource

    /**
     * Container of the top bar content.
     */
    private var topBarContainer: FrameLayout? = null

    // Non-null only when the buttons top bar was inflated. Its presence picks the mode:
    // updateTopBarWithArticle works only with it, and the plain share button shows only without
    // it.
    private var topBar: View? = null

    // Container for the purchase flow views and fullscreen web view content.
    private var overlayContainer: ViewGroup? = null

    // Taken from the provider with a non-null assertion in onCreate and passed to the pager
    // adapter.
    private lateinit var adManager: AdManager

    // Created only when a paywall exists. It stays hidden until updateMeterStrip receives text.
    private var paywallMeterStripView: PaywallMeterStripView? = null

    // Holds the single overlay currently shown. updatePaywallScreen presents nothing while it is
    // set, and the close and reset handlers dispose it and set it to null.
    private var purchaseFlowViewPresenter: PurchaseFlowViewPresenter? = null

    /**
     * The article for which metered access was requested. It's used for the analytics once the
     * access state of the article has changed.
     */
    internal var analyticsRequestedAccessForArticle: NewsArticle? = null

    // Null when no news paywall is provided. The meter strip, the paywall listeners on the adapter
    // and every paywall count passed to analytics then fall back to absent or zero.
    private val paywall: NewsPaywall? = Provider.paywall.value as NewsPaywall?

    private val newsPaywallHtmlProvider: AssetPackHtmlProvider = AssetPackHtmlProvider.INSTANCE

    // Receives the screen names "ArticlePageSwipe" on each page appearance and
    // "CloseArticleSwiper" on close.
    private val screenTracker: ScreenTracker = ScreenTrackerHolder.getScreenTracker()

    // Restored to the section front's analytics data when the swiper closes.
    internal val previousAnalyticsDataTracker: PreviousScreenAnalyticsDataTracker? = PreviousScreenAnalyticsDataTrackerHolder.getTracker()

    // Null disables the bookmark button and the saved-articles subscription in configureTopBar.
    private val savedArticlesService: SavedArticlesService? = Provider.savedArticlesService.get()?.value

    // Called from the restore callback of paywallIapContext with the restored descriptions and the
    // failures.
    private val subscriptionRestoreUiNotifier = SubscriptionRestoreUiNotifier()

    private val productDetailManagerProvider: PurchaseManagerProvider = PurchaseManagerProvider

    // Created in onCreate with the shared IAP context and disposed in onDestroy. Restores and
    // purchases go through it.
    private var purchaseManager: PurchaseManager? = null

    /**
     * Provides the paywall view model of an article.
     */
    private val paywallViewModelProvider: ViewModelProvider = ViewModelProvider(paywall, newsPaywallHtmlProvider)

    // Restores on this screen come from the paywall's restore button, so the user triggered them.
    private val paywallIapContext = PaywallIapContext(
        { true },
        onRestoreSubscriptionCallback = { inAppPurchaseDescriptions, failed ->
            subscriptionRestoreUiNotifier.notifyUserIfNeeded(
                info = inAppPurchaseDescriptions,
                errors = failed
            )
        }
    )

    // Collects the saved-articles, top bar, paywall view model and metered-access subscriptions.
    // It is cleared in onDestroyView, so subscriptions made for one view end with that view.
    private val disposeBag = CompositeDisposable()

    // Read from the arguments in onCreate; null for remote articles and whenever the swiper was
    // disabled at creation.
    private var groupId: String? = null

    /**
     * The tab of the navigation frame the article browser is located. It's only valid if groupId isn't null
     */
    private var frontTabTracker: FrontTabTracker? = null

    /**
     * The active event listener for generating analytics events based on article views
     */
    internal val eventListener = PageViewAnalyticsEventWriter()

    /**
     * Whether the swiper is presented modally.
     */
    private var modal: Boolean = false

    // TAP until the first pan with a positive percent. It then keeps the last swipe direction and
    // is passed to the navigation, close and paymeter analytics.
    private var navigationGesture: Gesture = Gesture.TAP

    // From the UPDATE_FRONT_TAB argument, default true; gates updateFrontTabTracker.
    private var isUpdatingFrontTabTrackerEnabled = true

    // The previous pan percent, compared in onPan to tell the swipe direction.
    private var previousPercent: Float = 0f

    // One of three flags that updateSwiperEnabledFlag combines; the other two start true and are
    // changed by web view callbacks.
    private var swiperEnabledByDefault: Boolean = true

    // Set by onSetSwipingEnabled.
    private var swiperEnabledByWebViewEvent: Boolean = true

    // Set by onAllowHorizontalScroll, unless the app config turns the overscroll handling off.
    private var swiperEnabledByWebViewOverscroll: Boolean = true

    /**
     * Whether the app config disables the swiper's web view overscroll handling.
     */
    private val disableOverscrollFix: Boolean
        get() = userProfile?.appConfig?.disableArticleSwiperOverscrollFix ?: false

    /**
     * The fullscreen custom view shown by a web view.
     */
    private var videoViewContainer: FrameLayout? = null

    // Non-null while a web view shows fullscreen content. The back callback then hides that
    // content instead of leaving the swiper.
    private var fullscreenWebView: WebView? = null

    // The web view's scrollY when fullscreen started, put back after the content is hidden.
    private var webViewScrollPositionBeforeFullscreen: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an Activity context or arguments, onCreate returns before any lateinit field is
        // set.
        val context = getContext() as? Activity ?: return
        val safeArguments = arguments ?: return
        userProfile = UserProfile.newInstance(context)
        networkStateProvider = NetworkStateProvider(context)
        forcedBackTitle = safeArguments.getString(FORCED_BACK_TITLE)

        // Throws if no ad manager is provided.
        val adManager = Provider.adManager.get()!!
        this.adManager = adManager

        // API 33 and up use the typed getParcelable; older versions cast the result of the
        // deprecated untyped call.
        val newsArticlesDisplayConfiguration = if (Build.VERSION.SDK_INT >= 33) {
            safeArguments.getParcelable(KEY_NEWS_DISPLAY_CONFIGURATION, NewsArticlesDisplayConfiguration::class.java)
        } else {
            @Suppress("DEPRECATION")
            safeArguments.getParcelable<Parcelable>(KEY_NEWS_DISPLAY_CONFIGURATION) as? NewsArticlesDisplayConfiguration
        }
        // A missing display configuration throws IllegalStateException with this message.
        checkNotNull(newsArticlesDisplayConfiguration) { "articlesDisplayConfiguration is null" }
        this.newsArticlesDisplayConfiguration = newsArticlesDisplayConfiguration

        val appConfig = userProfile?.appConfig
        // An empty ASJS string counts as absent, which sends onCreate down the early-return path
        // below.
        val asjs = appConfig?.newsConfig?.asjs?.takeIf { it.isNotEmpty() }

        val argumentNavigationSource = if (Build.VERSION.SDK_INT >= 33) {
            safeArguments.getParcelable(NAVIGATION_SOURCE, NavigationSource::class.java)
        } else {
            @Suppress("DEPRECATION")
            safeArguments.getParcelable<Parcelable>(NAVIGATION_SOURCE) as? NavigationSource
        }
        // Throws if the navigation source argument is missing. navigationSource starts equal to
        // it.
        originalNavigationSource = argumentNavigationSource!!
        navigationSource = originalNavigationSource
        // A missing or wrongly typed content argument throws IllegalStateException "no content".
        val content = (if (Build.VERSION.SDK_INT >= 33) {
            safeArguments.getParcelable(CONTENT, ArticleSwiperContent::class.java)
        } else {
            @Suppress("DEPRECATION")
            safeArguments.getParcelable<Parcelable>(CONTENT) as? ArticleSwiperContent
        }) ?: error("no content")
        val sourceArticlePublisherId = safeArguments.getString(SOURCE_ARTICLE_PUBLISHER_ID)

        // The negation of the SHOULD_DISABLE_SWIPER argument. updateSwiperEnabledFlag ORs it with
        // the web view flag, and its negation (the argument) is passed to the article source below.
        this.swiperEnabledByDefault = !safeArguments.getBoolean(SHOULD_DISABLE_SWIPER)

        // Without ASJS or a publisher id, no swiper, adapter or HTTP server is created and
        // fragmentArticles stays uninitialized. onCreateView then returns at the swiperController
        // check with only the top bar inflated, and the back callback below is never registered.
        if (appConfig == null || asjs == null || sourceArticlePublisherId == null) {
            Log.warn("No ASJS found, couldn't create news swiper")
            return
        }

        val sourceArticleContentHash = safeArguments.getString(SOURCE_ARTICLE_CONTENT_HASH)
        val sourceFeedUrl = safeArguments.getString(SOURCE_FEED_URL)
        // The key is absent when the swiper was disabled at creation, which reads as -1. A negative
        // index is replaced by the position matching publisher id and content hash. indexOfFirst
        // gives -1 when nothing matches.
        var originalArticleIndex = safeArguments.getInt(SOURCE_ARTICLE_FEED_INDEX, -1)
        if (originalArticleIndex < 0) {
            originalArticleIndex = content.articles.indexOfFirst { it.publisherId == sourceArticlePublisherId && it.contentHash == sourceArticleContentHash }
            Log.warn("Presenting article with unknown original index, falling back on index based on article id: $originalArticleIndex")
        }

        // Throws if no analytics context provider exists; the context is passed to the article
        // source.
        val analyticsDataProvider = Provider.analyticsContextProvider.get()!!
        val analyticsData = analyticsDataProvider.analyticsContext()

        // Throws if the news Cronet engine is absent. The JavaScript runtime uses it together with
        // the app config.
        val cronetEngine: CronetEngine = Provider.newsCronetInstance.value!!
        val js = JavaScriptRuntimeWrapper(appConfig, cronetEngine)
        // The article source gets ASJS, the start article's identity, feed URL, content file path
        // and index, the analytics data, the fragment's lifecycle scope and the disable-swiper
        // flag.
        val articleProvider = NewsArticleSequenceJavaScriptSource(
            asjs,
            appConfig,
            js,
            navigationSource,
            sourceArticlePublisherId,
            sourceArticleContentHash,
            sourceFeedUrl,
            content.contentFilePath,
            originalArticleIndex,
            analyticsData,
            lifecycleScope,
            !this.swiperEnabledByDefault
        )
        val identification = NewsArticleIdentification(sourceArticlePublisherId, sourceArticleContentHash)
        // The swiper combines the source with the start article identity and the initial content.
        // It becomes fragmentArticles, which every index lookup in the fragment uses.
        val swiper = NewsArticlesSwiper(articleProvider, identification, lifecycleScope, content)
        fragmentArticles = swiper

        // Gives the access HTML context of whichever article is current when the single runs, or
        // "unknown" when there is no current article yet.
        val accessInformation: Single<String> = coroutineSingle(lifecycleScope) {
            val article = this@NewsArticleFragment.currentArticle() ?: return@coroutineSingle "unknown"
            this@NewsArticleFragment.articleAccess(article)
        }

        // The fragment is passed as both web view listener and data-set listener. It is passed as
        // the paywall overlay and access listeners only when a paywall exists.
        val adapter = NewsPagerAdapter(
            context,
            this,
            this,
            paywallIapContext,
            fragmentArticles,
            adManager,
            newsArticlesDisplayConfiguration.allowWebViewUserZoom,
            accessInformation,
            if (paywall != null) this else null,
            if (paywall != null) this else null,
            lifecycleScope
        ).also {
            this.newsPagerAdapter = it
        }

        // The controller displays the adapter's pages and reports page and pan events back to this
        // fragment as the Swiper.Delegate.
        val swiperViewController = SwiperViewController(context, adapter, this)
        // The article source reports events through this handler to the controller that displays
        // them; added entries also refresh the adapter's ads.
        this.updateSwiperEnabledFlag()
        // Swiper events go to the controller that displays them; added entries also refresh the ads.
        swiper.sendEvent = NewsArticleFragmentOnCreateEventHandler(swiperViewController, adapter)

        swiperController = swiperViewController

        // The adapter follows the controller's current-page flow, so page changes reach it without
        // going through this fragment.
        adapter.followCurrentPage(swiperViewController.currentPageFlow)

        // The news swiper may be inside a navigation frame. If so, update the tab/tabs accordingly
        groupId = safeArguments.getString(GROUP_ID)
        // Null when there is no group id or no tracker is registered for that id.
        frontTabTracker = groupId?.let { id -> FrontTabTrackerHolder.getFrontTabTrackers()[id] }

        // The lambda reads the networking value each time the server asks, not once at
        // construction.
        val articleServerProvider = { Provider.newsNetworking.value }
        // Without a factory, the mraid file provider always returns null.
        val mraidFileProvider = NewsFeedProviderFactoryHolder.factory?.mraidFileProvider
            ?: { null }
        // The server gets its own single-thread scheduled executor and the shared CPU executor.
        val httpServer = NewsArticleHttpServer(
            articleServerProvider,
            mraidFileProvider,
            Executors.newSingleThreadScheduledExecutor(),
            ExecutorPool.cpuExecutor
        )
        this.httpServer = httpServer
        // Started before the adapter receives it, so pages load through a server that is already
        // listening.
        httpServer.start()
        newsPagerAdapter?.setHttpServer(httpServer)

        // Paired with removeStateListener in onDestroy.
        paywall?.addStateListener(this)

        purchaseManager = productDetailManagerProvider.productDetailManager(context, paywallIapContext)
        // Both defaults apply when the keys are absent: not modal, and front-tab updates on.
        modal = safeArguments.getBoolean(MODAL, false)
        isUpdatingFrontTabTrackerEnabled = safeArguments.getBoolean(UPDATE_FRONT_TAB, true)

        (getActivity() as? ComponentActivity)?.let {
            // Registered with the fragment as lifecycle owner, so the dispatcher drops the
            // callback when the fragment is destroyed.
            it.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // While fullscreen web content is shown, back only hides it and the swiper
                    // stays open.
                    fullscreenWebView?.let { webView ->
                        onHideCustomView(webView)
                    } ?: run {
                        // The callback disables itself before calling the activity's
                        // onBackPressed, so that call goes to the next handler instead of coming
                        // back here. The front tab is updated first so the tab matches the article
                        // being left.
                        isEnabled = false
                        updateFrontTabTracker()
                        getActivity()?.onBackPressed()
                    }
                }
            })
        }
    }

    // On the reduced path from onCreate there is no controller. The view is then returned with
    // only the top bar, scroll behaviour and indicator colours set up.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.m_news_swiper, container, false)
        // Throws if the layout has no swiper container.
        val frame = view.findViewById<FrameLayout>(R.id.m_articles_swiperview_container)!!
        toolbarScrollIndicator = view.findViewById(R.id.m_articles_toolbar_scrollindicator)
        topBarContainer = view.findViewById<FrameLayout>(R.id.m_top_bar_container)
        val appBar: AppBarLayout? = view.findViewById(R.id.appbar)
        overlayContainer = view.findViewById(R.id.m_overlay_container)
        val appConfig = userProfile?.appConfig
        val hasButtonsNavigation = appConfig?.navigationMode == NavigationMode.WITH_BUTTONS
        val topBarConfig: TopBarConfig? = appConfig?.topBarConfig
        val asjs = appConfig?.newsConfig?.asjs?.takeIf { it.isNotEmpty() }
        // The buttons top bar needs ASJS and a top bar config; other navigation modes get the
        // plain top bar over the same swiper.
        if (hasButtonsNavigation && asjs != null && topBarConfig != null) {
            // The buttons bar content gets a fixed id and becomes topBar. That is what switches
            // the share and bookmark handling to the buttons mode.
            val content = layoutInflater.inflate(R.layout.m_buttons_tabbar_content, topBarContainer, false)
            content.id = R.id.m_tabbar_content
            topBarContainer?.addView(content)

            topBar = content

            // The first setup has no active buttons and shows the bookmark as not saved.
            // updateTopBarWithArticle later replaces both once an article is known.
            configureTopBar(
                topBarConfig,
                view,
                emptyList(),
                authenticationWarnings = mapOf(Pair("Bookmark", false)),
                emptyMap()
            )

            // hide the page indicator, the navigation is now with buttons
            toolbarScrollIndicator?.visibility = View.GONE

        } else {
            // The plain bar supplies the title, close, back and share views that
            // configureCloseMode and the share setup below look up.
            val content = layoutInflater.inflate(R.layout.m_articles_top_bar_content, topBarContainer, false)
            topBarContainer?.addView(content)
        }

        // Hiding the bar on scroll is on only for ShrinkAndHideControlsOnScroll; every other
        // value, including null, turns it off.
        val scrollBehavior = appConfig?.newsConfig?.articleViewTopBarScrollBehavior
        val enableHideBarOnScroll = scrollBehavior == ArticleViewTopBarScrollBehavior.ShrinkAndHideControlsOnScroll
        UIUtils.enableHideBarOnScroll(topBarContainer, enableHideBarOnScroll)

        val contentContainer = view.findViewById<ViewGroup>(R.id.article_content_container)!!
        // The content container gets the configurable scrolling behaviour as its CoordinatorLayout
        // behavior.
        contentContainer.layoutParams = (contentContainer.layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
            behavior = ConfigurableScrollingViewBehavior(contentContainer.context)
        }

        // add the paywall meter strip view if the paywall is available
        if (paywall != null) {
            val context = getContext()
            val backgroundColor = newsArticlesDisplayConfiguration.paymeterBackgroundColor.colorForCurrentTheme(getContext())
            val textColor = newsArticlesDisplayConfiguration.paymeterTextColor.colorForCurrentTheme(getContext())
            // The get-access button opens the purchase overlay and then records the current
            // article as the one that requested access, which the access-state callback compares
            // against.
            paywallMeterStripView = PaywallMeterStripView(context, backgroundColor, textColor).apply {
                setOnGetAccessClickListener {
                    this@NewsArticleFragment.onPaywallMeterSubscribe(params = emptyMap())
                    lifecycleScope.launchWithOuterScope {
                        analyticsRequestedAccessForArticle = currentArticle()
                    }
                }
            }
            // Scroll flags 0 keep the strip fixed in the app bar instead of scrolling away with
            // it.
            val lp = AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                scrollFlags = 0
            }
            paywallMeterStripView?.layoutParams = lp
            paywallMeterStripView?.visibility = View.GONE
            appBar?.addView(paywallMeterStripView)
        }

        // configure the top bar elements
        toolbarScrollIndicator?.setNumSteps(newsPagerAdapter?.getPageCount() ?: 0)

        titleView = topBarContainer?.findViewById(R.id.m_articles_top_scroll_bar_title)
        titleView?.setTextColor(newsArticlesDisplayConfiguration.articleBrowserForegroundColor.colorForCurrentTheme(getContext()))

        val indicator = toolbarScrollIndicator?.findViewById<View>(R.id.m_scroll_indicator)
        val indicatorBackground = toolbarScrollIndicator?.findViewById<View>(R.id.m_scroll_indicator_background)

        showArticleCounter = newsArticlesDisplayConfiguration.showArticleCounter

        indicator?.setBackgroundColor(newsArticlesDisplayConfiguration.articleBrowserTintColor.colorForCurrentTheme(getContext()))
        indicatorBackground?.setBackgroundColor(newsArticlesDisplayConfiguration.articleBrowserDividerColor.colorForCurrentTheme(getContext()))

        // Everything after this needs the swiper, so the reduced path stops here.
        val swiperView = swiperController?.swiperView ?: return view
        this.swiperView = swiperView
        // The swiper view fills the container in both directions.
        swiperView.setLayoutParams(
            LinearLayoutCompat.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )

        configureCloseMode(newsArticlesDisplayConfiguration)
        val shareArticleButton = topBarContainer?.findViewById<ImageButton>(R.id.m_articles_top_scroll_bar_share_article_button)
        shareArticleButton?.setOnClickListener { shareCurrentArticle() }
        shareArticleButton?.setColorFilter(newsArticlesDisplayConfiguration.articleBrowserTintColor.colorForCurrentTheme(getContext()))
        this.shareArticleButton = shareArticleButton

        // The swiper is added to the frame before setStartPosition moves it to the source article.
        frame.addView(this.swiperView)

        setStartPosition(swiperView)

        return view
    }

    // Uses a text close button when the configuration asks for it or the swiper is modal.
    // Otherwise it shows a back arrow and a clickable title. Both routes call closeSwiper.
    private fun configureCloseMode(
        newsArticlesDisplayConfiguration: NewsArticlesDisplayConfiguration,
    ) {
        val topScrollBar = topBarContainer
        val articlesTopScrollBar = topScrollBar?.findViewById<LinearLayout>(R.id.m_articles_top_bar_container)
        val articlesTopScrollBarClose = topScrollBar?.findViewById<Button>(R.id.m_articles_top_scroll_bar_close_button)
        val articlesTopScrollBarBack = topScrollBar?.findViewById<ImageButton>(R.id.m_articles_top_scroll_bar_back_button)
        val articlesTopScrollBarTitle = topScrollBar?.findViewById<TextView>(R.id.m_articles_top_scroll_bar_title)

        if (newsArticlesDisplayConfiguration.getArticleCloseMode() == ArticleCloseMode.CLOSE_BUTTON || this.modal) {
            articlesTopScrollBarClose?.visibility = View.VISIBLE
            articlesTopScrollBarClose?.setOnClickListener { closeSwiper() }
            articlesTopScrollBarClose?.text = localeContext.getString(R.string.ui_close_button)
            articlesTopScrollBarClose?.setTextColor(newsArticlesDisplayConfiguration.articleBrowserTintColor.colorForCurrentTheme(getContext()))
            // The title gets left padding so it sits beside the close button.
            articlesTopScrollBarTitle?.setPadding(resources.getDimensionPixelSize(R.dimen.m_articles_top_bar_title_left_padding), 0, 0, 0)
            articlesTopScrollBarBack?.visibility = View.GONE
        } else {
            articlesTopScrollBarClose?.visibility = View.GONE
            articlesTopScrollBarBack?.visibility = View.VISIBLE
            articlesTopScrollBarBack?.setColorFilter(newsArticlesDisplayConfiguration.articleBrowserTintColor.colorForCurrentTheme(getContext()))
            articlesTopScrollBarTitle?.setTextColor(newsArticlesDisplayConfiguration.articleBrowserTintColor.colorForCurrentTheme(getContext()))
            articlesTopScrollBarBack?.setOnClickListener { closeSwiper() }
            articlesTopScrollBarTitle?.setOnClickListener { closeSwiper() }
            // Only the back-arrow layout gets symmetric horizontal padding on the whole bar.
            val horizontalPadding = resources.getDimensionPixelSize(R.dimen.m_articles_top_bar_horizontal_padding)
            articlesTopScrollBar?.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        }
    }

    // Draws the bar once, then redraws it for the current article each time the saved articles
    // change, so the bookmark state follows saves made anywhere.
    private fun configureTopBar(
        config: TopBarConfig,
        parentView: View,
        authenticatedButtons: List<String>,
        authenticationWarnings: Map<String, Boolean>,
        authenticatedButtonsAction: Map<String, () -> Unit>,
    ) {
        updateTopBar(config, parentView, authenticatedButtons, authenticationWarnings, authenticatedButtonsAction)

        // Without a saved-articles service nothing is subscribed. Otherwise the subscription lives
        // in disposeBag until the view is destroyed.
        savedArticlesService?.articles
            ?.let { it.subscribe { updateTopBarWithCurrentArticle() } }
            ?.let { it.disposeIn(disposeBag) }

    }

    // Returns true only when a gallery was opened. Without a server, a full article or a gallery
    // containing the URL it returns false, which reports the URL as not handled.
    override fun photoGalleryUrlIntercepted(url: String, publisherId: String, contentHash: String?): Boolean {
        val httpServer = httpServer ?: return false
        val article = httpServer.getFullArticle(publisherId = publisherId, contentHash = contentHash) ?: return false
        val gallery: List<NewsPhoto> = photoGalleryFromUrl(url, article) ?: return false
        // The gallery was picked because one of its photos matches the URL, so this index is never
        // -1.
        val startIndex = gallery.indexOfFirst { it.matchesUrl(url) }

        openGallery(photos = gallery, activeIndex = startIndex, article = article)
        return true
    }

    /**
     * Returns the photo gallery of the article that contains a photo matching the given URL.
     */
    private fun photoGalleryFromUrl(url: String, article: NewsArticleFeedArticle): List<NewsPhoto>? {
        // Galleries are checked in order, and the first one that has a matching photo wins.
        article.photoGalleries?.forEach { gallery ->
            if (gallery.firstOrNull { it.matchesUrl(url) } != null) {
                return gallery
            }
        }
        return null
    }

    // Both the swiper and the indicator must exist. The pages are reloaded, then the step count
    // and the current step are taken again from the reloaded state.
    override fun dataSetUpdated() {
        val swiperView = swiperView ?: return
        val indicator = toolbarScrollIndicator ?: return

        swiperView.reloadData()

        indicator.setNumSteps(newsPagerAdapter?.getPageCount() ?: 0)
        indicator.setCurrentStep(swiperView.currentPageIndex)
    }

    // A web view turning swiping on or off changes only its own flag; the combined state is worked
    // out again.
    override fun onSetSwipingEnabled(enabled: Boolean) {
        swiperEnabledByWebViewEvent = enabled
        updateSwiperEnabledFlag()
    }

    override fun onPageDidAppear(pageIndex: Int) {
        // Set first, so the coroutines started below and currentArticle() resolve the page that
        // just appeared.
        currentIndex = pageIndex

        screenTracker.currentScreenChanged("ArticlePageSwipe")

        toolbarScrollIndicator?.setCurrentStep(pageIndex)

        // Analytics and top bar
        lifecycleScope.launch { onPageDidAppearAsync(pageIndex) }

        (newsPagerAdapter?.mraidWebViewWrapperAtIndex(pageIndex))?.didAppear()

        // The title and share button are updated every time a page appears, because section,
        // counter and share link can differ from page to page.
        updateTitle(pageIndex)
        updateShareButtonVisibility()
    }

    // Tells the page's mraid web view wrapper, if there is one, that it went off screen.
    override fun onPageDidDisappear(pageIndex: Int) {
        (newsPagerAdapter?.mraidWebViewWrapperAtIndex(pageIndex))?.didDisappear()
    }

    // Works out the swipe direction from the change in percent. It slides the top bar out while a
    // slot ad page is shown and restacks the indicator and meter strip below the bar.
    override fun onPan(percent: Float, pageIndex: Int, nextPageIndex: Int) {
        // A rising percent means LEFT_SWIPE and a falling one RIGHT_SWIPE. A percent of 0 keeps
        // the previous gesture.
        if (percent > 0f) {
            navigationGesture = if (previousPercent < percent) {
                Gesture.LEFT_SWIPE
            } else {
                Gesture.RIGHT_SWIPE
            }
        }

        previousPercent = percent

        // nextPanOffset equals percent. With a total bar height of 200, a current slot ad and
        // percent 0.25 give y = -150. A next slot ad at percent 0.25 gives y = -50.
        val panOffset = 1 - percent
        val nextPanOffset = 1 - panOffset
        val isAnimatingCurrent: Boolean
        val isAnimatingNext: Boolean
        // With both indices valid, the entries decide, and the next page counts only when the
        // current page isn't the last one.
        if (pageIndex > -1 && nextPageIndex > -1) {
            val articleEntries: List<NewsArticleFragmentArticles.SwiperEntry> = fragmentArticles.entries()
            isAnimatingCurrent = articleEntries[pageIndex].isSlotAd
            isAnimatingNext = pageIndex != (newsPagerAdapter?.getPageCount() ?: 0) - 1 &&
                articleEntries[nextPageIndex].isSlotAd
        } else {
            // When an index is -1 the entries aren't read; the flags depend on the other index and
            // on whether the current page is the last.
            isAnimatingCurrent = pageIndex == -1 && nextPageIndex != 0
            isAnimatingNext = nextPageIndex == -1 && pageIndex != (newsPagerAdapter?.getPageCount() ?: 0) - 1
        }

        fun adjustY(animateOffset: FrameLayout.() -> Unit) {
            topBarContainer?.apply(animateOffset)
        }

        // The distance the bar slides covers the bar, the indicator and the meter strip together,
        // so all three can leave the screen.
        val itemInitialHeight = (topBarContainer?.height ?: 0) + (toolbarScrollIndicator?.height ?: 0) + (paywallMeterStripView?.height ?: 0)

        // Slide the top bar out of the way while a slot ad page is shown
        if (isAnimatingCurrent) {
            adjustY { y = -itemInitialHeight * panOffset }
        }

        if (isAnimatingNext) {
            adjustY { y = -itemInitialHeight * nextPanOffset }
        }

        // Away from slot ads the bar goes back to its normal position.
        if (!isAnimatingCurrent && !isAnimatingNext) {
            adjustY { y = 0f }
        }

        // The indicator is placed directly under the bar's current y, so it moves along as the bar
        // slides.
        topBarContainer?.let { topBarContainer ->
            toolbarScrollIndicator?.let { toolbarScrollIndicator ->
                val toolbarScrollIndicatorY = topBarContainer.y + topBarContainer.height
                toolbarScrollIndicator.y = toolbarScrollIndicatorY
            }
        }
        toolbarScrollIndicator?.let { toolbarScrollIndicator ->
            paywallMeterStripView?.let { paywallMeterStripView ->
                if (paywallMeterStripView.visibility == View.VISIBLE) {
                    val paywallMeterStripViewY = toolbarScrollIndicator.y + toolbarScrollIndicator.height
                    paywallMeterStripView.y = paywallMeterStripViewY
                }
            }
        }
        toolbarScrollIndicator?.setScrollIndicatorProgress(percent, pageIndex, nextPageIndex)
    }

    /**
     * Updates the top bar with the current article.
     */
    private fun updateTopBarWithCurrentArticle() {
        // The lookup may suspend, so it runs in the lifecycle scope, and updates after the scope
        // ends are dropped.
        lifecycleScope.launch { updateTopBarWithCurrentArticleAsync() }
    }

    // Needs the overlay container and a current page. The access text is resolved once, before the
    // presenter is built, and passed in through ArticleAccessSingleForPaywall.
    override fun onPaywallMeterSubscribe(params: Map<String, String?>) {
        val overlayContainer = overlayContainer ?: return
        val index = currentIndex ?: return

        lifecycleScope.launchWithOuterScope {
            val article = currentArticle() ?: return@launchWithOuterScope
            val access = articleAccess(index)
            val currentArticleAccess: Single<String> = Singles.fromClosure(ArticleAccessSingleForPaywall(access))
            val mraidServer = httpServer
            val mraidServerPort: Int? = mraidServer?.listeningPort
            // The new presenter is stored in the shared field, so close, reset and purchase
            // callbacks act on it.
            purchaseFlowViewPresenter = PurchaseFlowViewPresenter(
                httpServerPort = mraidServerPort,
                htmlProvider = newsPaywallHtmlProvider,
                initialHtmlFile = AssetPackHtmlFile.PaywallScreen,
                containerView = overlayContainer,
                paywall = paywall,
                iapContext = paywallIapContext,
                accessInformation = currentArticleAccess,
                initialContext = PurchaseFlowType.PURCHASE_FLOW_CONTEXT_PURCHASE.value
            ).apply {
                listener = this@NewsArticleFragment
                presentView(
                    articleContext = ArticleContext(
                        id = NewsArticleIdentification(article),
                        source = navigationSource
                    ),
                    injectionContext = PurchaseFlowViewPresenter.InjectionContextDefault(params.nonNullValues())
                )
            }
        }
    }

    // Meter strip register and sign-in buttons open the same overlays as the in-page paywall.
    override fun onPaywallMeterRegister(params: Map<String, String?>) {
        showRegister(params)
    }

    override fun onPaywallMeterSignIn(params: Map<String, String?>) {
        openSignIn(params)
    }

    override fun onRestorePurchases() {
        purchaseManager?.restorePurchases()
    }

    // The overlay is disposed before the meter is reset.
    override fun onResetMeterClicked() {
        purchaseFlowViewPresenter?.dispose(true)
        purchaseFlowViewPresenter = null

        paywall?.debug_resetMeter()
    }

    override fun onOpenSignIn() {
        openSignIn(emptyMap())
    }

    /**
     * Returns the current article.
     */
    internal suspend fun currentArticle(): NewsArticle? {
        // Null until the first page has appeared, and also when the current entry is a slot ad or
        // its article fails to load.
        val index = currentIndex ?: return null
        return newsArticleAtIndex(index)
    }

    // Doesn't suspend: it reads the identification kept in the swiper entry without building a
    // full article.
    private fun currentArticleId(): NewsArticleIdentification? {
        val index = currentIndex ?: return null
        return newsArticleIdentificationAtIndex(index)
    }

    // Slot ad entries give null. Unlike newsArticleAtIndex, an index outside the entries isn't
    // caught here.
    private fun newsArticleIdentificationAtIndex(index: Int): NewsArticleIdentification? {
        val entry = fragmentArticles.entries()[index]
        return when (entry) {
            is NewsArticleFragmentArticles.SwiperEntry.Article -> {
                entry.article
            }

            is NewsArticleFragmentArticles.SwiperEntry.SlotAd -> null
        }
    }

    // Any Throwable from the lookup or from makeArticle, including an index outside the entries,
    // is logged and turned into null.
    private suspend fun newsArticleAtIndex(index: Int): NewsArticle? {
        try {
            val entry = fragmentArticles.entries()[index]
            return entry.articleFeedArticle()?.makeArticle()
        } catch (e: Throwable) {
            Log.warn("Error getting article feed article: $e")
            return null
        }
    }

    // Updates the top bar first, then subscribes to the article's paywall view model. The result
    // goes to a handler that gets this fragment, the article and the page index.
    private suspend fun onPageDidAppearAsync(pageIndex: Int) {
        val article = try {
            newsArticleAtIndex(pageIndex)
        } catch (e: Throwable) {
            Log.error("Error fetching article at page $pageIndex: $e")
            return
        } ?: return

        updateTopBarWithSectionFeedArticle(article)

        paywallViewModelProvider.viewModel(article)
            .subscribeBy(onSuccess = PaywallViewModelHandler(this, article, pageIndex))
            .disposeIn(disposeBag)
    }

    // Refreshes the paywall for the page. Page analytics are sent only when the article that
    // requested metered access has the changed uuid and equals the article on the page. The page
    // index then comes from the swiper's current page.
    private suspend fun sendAnalyticsForPaywall(uuid: UUID, analyticsRequestedAccessForArticle: NewsArticle?, pageIndex: Int) {
        val article = newsArticleAtIndex(pageIndex)
        val viewModel = article?.let { paywallViewModelProvider.viewModel(it).valueResult() } ?: return
        viewModel.exceptionOrNull().let { error ->
            if (error == null) {
                updatePaywall(viewModel.getOrThrow(), article)
            } else {
                Log.error("Error getting view model for article $article: $error")
            }
        }

        if (analyticsRequestedAccessForArticle != null && analyticsRequestedAccessForArticle.uuid() == uuid && article == analyticsRequestedAccessForArticle) {
            swiperView?.let { view ->
                analyticsSendOnNavigatedToPage(analyticsRequestedAccessForArticle, view.currentPageIndex)
            }
        }
    }

    // Does what onPageDidAppearAsync does for the top bar, but for the page already current, so a
    // saved-article change redraws the bookmark state.
    private suspend fun updateTopBarWithCurrentArticleAsync() {
        val index = currentIndex ?: return
        val article = try {
            newsArticleAtIndex(index)
        } catch (e: Throwable) {
            Log.error("Error fetching article at page ${index}: ${e}")
            return
        } ?: return
        updateTopBarWithSectionFeedArticle(article)
    }

    /**
     * Sends the page navigation analytics for the given article.
     */
    internal fun analyticsSendOnNavigatedToPage(article: NewsArticle, pageIndex: Int) {
        // The section comes from the page index, and the paywall counts fall back to zero and
        // false without a paywall.
        val sectionName = sectionNameForPageIndex(pageIndex, fragmentArticles.sections)
        eventListener.onNavigatedToPage(
            article,
            navigationSource,
            navigationGesture,
            sectionName,
            paywall?.numberOfRemainingFreeArticles ?: 0,
            paywall?.numberOfUsedFreeArticles ?: 0,
            paywall?.numberOfFreeArticlesForPeriod ?: 0,
            paywall?.paymeterConsumedByArticle(article) ?: false
        )
    }

    // Unregisters the paywall listener, stops the server, closes page analytics and releases the
    // purchase manager and the adapter. The controller, adapter and server are then set to null.
    override fun onDestroy() {
        paywall?.removeStateListener(this)
        httpServer?.stop()
        // onClose also runs in onPause, so a destroy that follows a pause calls it a second time.
        eventListener.onClose()

        purchaseManager?.dispose()

        newsPagerAdapter?.invalidate()
        swiperController = null
        newsPagerAdapter = null
        httpServer = null
        super.onDestroy()
    }

    // Closes the page-view analytics whenever the fragment leaves the foreground.
    override fun onPause() {
        super.onPause()
        eventListener.onClose()
    }

    // The controller lives until onDestroy, and a new onCreateView adds the same swiper view
    // again. Removing it from its parent here avoids the framework's error when adding a view that
    // already has a parent.
    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the view-bound subscriptions while keeping the bag usable for the next view.
        disposeBag.clear()
        swiperView?.let { ViewExtensionsKt.removeFromParent(it) }
        swiperView = null
        toolbarScrollIndicator = null
        topBarContainer = null
        titleView = null
        shareArticleButton = null
        paywallMeterStripView = null
        overlayContainer = null
    }

    override fun onAllowHorizontalScroll(allow: Boolean) {
        // When the app config turns the overscroll handling off, the overscroll flag stays at its
        // last value and these events are ignored.
        if (disableOverscrollFix) {
            return
        } else {
            swiperEnabledByWebViewOverscroll = allow
            updateSwiperEnabledFlag()
        }
    }

    // Records the click, then opens the link in the app where possible, otherwise externally.
    // Without a context or view it does nothing.
    override fun onLinkClicked(url: String, publisherId: String, contentHash: String?) {
        val context = context ?: return
        val thisView = view ?: return

        onLinkClickedFromArticle(url, publisherId, contentHash)

        lifecycleScope.launchWithOuterScope {
            // Without a universal link opener, every link opens through the common intent
            // launcher.
            val openerImplementation = Provider.universalLinkOpener.value as IUniversalLinkOpener?
            if (openerImplementation == null) {
                CommonIntentLauncher.openUrl(url, context)
                return@launchWithOuterScope
            }

            // The loading indicator stays visible until the opener's completion runs.
            thisView.findViewById<View>(R.id.loadContentFromLinkIndicator)?.setVisibility(View.VISIBLE)

            val article = currentArticle()
            val articleTitle = article?.title
            // The navigation source is built from the current article's title, which can be null
            // when no article is current.
            val action = openerImplementation.tryToOpenUniversalLink(url = url,
                currentNavigationSource = NavigationSource.Article(articleTitle),
                articleIdentification = NewsArticleIdentification(publisherId, contentHash),
                completion = { handled ->
                    thisView.findViewById<View>(R.id.loadContentFromLinkIndicator)?.setVisibility(View.GONE)

                    if (handled == false) {
                        CommonIntentLauncher.openUrl(url, context)
                    }
                })
            // A null or NOT_HANDLED result also falls back to the external launcher.
            if (action == null || action == SelectionItemAction.NOT_HANDLED) {
                CommonIntentLauncher.openUrl(url, context)
            }
        }
    }

    // Purchase errors go to the purchase flow overlay that started the purchase.
    override fun onStartPurchase(productIdentifier: String) {
        startPurchase(productIdentifier, purchaseFlowViewPresenter)
    }

    // Purchase errors go to the adapter's paywall meter overlay.
    override fun onPaywallOverlayStartPurchase(productIdentifier: String) {
        startPurchase(productIdentifier = productIdentifier, errorListener = newsPagerAdapter?.paywallMeterOverlay)
    }

    override fun onCloseViewRequest() {
        purchaseFlowViewPresenter?.dispose(true)
        purchaseFlowViewPresenter = null
    }

    // An overlay opened in the paywall context by updatePaywallScreen closes the whole swiper
    // along with it and is disposed with false. Overlays opened in any other context are disposed
    // with true and the swiper stays.
    override fun onCloseButtonClicked() {
        val isClosedFromInFeedButton = purchaseFlowViewPresenter?.initialContext == PurchaseFlowType.PURCHASE_FLOW_CONTEXT_PAYWALL.value

        purchaseFlowViewPresenter?.dispose(!isClosedFromInFeedButton)
        purchaseFlowViewPresenter = null

        if (isClosedFromInFeedButton) {
            closeSwiper()
        }
    }

    // Unknown product ids do nothing. The error listener is set on the shared IAP context before
    // the purchase starts, so failures reach whichever overlay asked.
    private fun startPurchase(productIdentifier: String, errorListener: PaywallIapContext.PurchaseErrorListener?) {
        paywallIapContext.productForIdentifier(productIdentifier)?.let {
            paywallIapContext.purchaseErrorListener = errorListener
            purchaseManager?.purchaseWithSubscriptionUpgradeCheck(it)
        }
    }

    /**
     * Moves the swiper to the source article given in the arguments.
     */
    private fun setStartPosition(swiperView: SwiperView) {
        // Does nothing when there is no publisher id argument or the article isn't among the
        // entries. The indicator is updated before the swiper moves.
        val args = arguments ?: return
        val publisherId = args.getString(SOURCE_ARTICLE_PUBLISHER_ID) ?: return
        val contentHash = args.getString(SOURCE_ARTICLE_CONTENT_HASH)

        fragmentArticles.articleIndex(
            NewsArticleIdentification(publisherId, contentHash)
        )?.let { index ->
            toolbarScrollIndicator?.setCurrentStep(index)
            swiperView.setCurrentPageIndex(index, false)
        }
    }

    /**
     * Returns the HTML context of the user's access state to the article at the given index, or "unknown".
     */
    private suspend fun articleAccess(currentIndex: Int): String {
        // Gives "unknown" when there is no paywall, no article at the index, or a failed or null
        // access result.
        return newsArticleAtIndex(currentIndex)?.let { article ->
            paywall?.accessHtmlContextStateForArticle(article = article)?.valueResult()?.getOrNull()
        } ?: "unknown"
    }

    /**
     * Returns a single of the HTML context of the user's access state to the given article.
     */
     private fun articleAccessSingle(article: NewsArticle): Single<String> {
        // The paywall's single is returned as it is; only without a paywall or its single does a
        // fixed "unknown" take its place.
        paywall?.accessHtmlContextStateForArticle(article = article)?.let { single ->
            return single
        }

        return Single.just("unknown")
    }
    /**
     * Returns the HTML context of the user's access state to the given article, or "unknown".
     */
    private suspend fun articleAccess(article: NewsArticle): String {
        // Same fallback as the index-based overload, for an article already in hand.
        return paywall?.accessHtmlContextStateForArticle(article = article)?.valueResult()?.getOrNull() ?: "unknown"
    }

    /**
     * Opens a gallery view of the given photos.
     *
     * @param photos the list of photos to be displayed in the gallery
     * @param activeIndex the index of the photo that should be displayed when the gallery is loaded
     */
    private fun openGallery(photos: List<NewsPhoto>, activeIndex: Int, article: NewsArticleFeedArticle) {
        // Offline, only photos with a local file remain. If none remain, nothing opens.
        val networkStateProvider = networkStateProvider
        val activePhoto = photos.getOrNull(activeIndex)
        val photos = if (networkStateProvider != null && networkStateProvider.isInternetConnectionAvailable()) {
            photos
        } else {
            photos.filter { it.localName != null }
        }

        if (photos.isEmpty()) {
            return
        }

        // The section index comes from the first entry with the same publisher id. If no entry
        // matches, no gallery opens.
        val index = fragmentArticles.articleIndex { identification: NewsArticleIdentification -> identification.publisherId == article.publisherId } ?: return

        // The page is the active photo's position in the filtered list. With photos a, b and c, b
        // without a local file and offline, active c gives page 1. Active b gives -1 there, which
        // is raised to 0, as is a missing active photo.
        val page = (activePhoto?.let { photos.indexOf(it) } ?: 0).coerceAtLeast(0)

        val gallery = PhotoGalleryFragment.newInstance(
            ArrayList(photos),
            page,
            article,
            sectionNameForPageIndex(index, fragmentArticles.sections),
            "article"
        )

        Provider.fragmentPresenter.last(OpenGalleryPresenterAction(gallery))
    }

    /**
     * Closes the swiper and sends the closing analytics.
     */
    private fun closeSwiper() {
        // The close analytics and the front-tab update run in a coroutine because the current
        // article has to be resolved by suspending. The screen tracking, the analytics restore and
        // the pop below run at once.
        lifecycleScope.launchWithOuterScope {
            val article = currentArticle() ?: return@launchWithOuterScope
            val index = fragmentArticles.articleIndex(article)
            val sectionName = index?.let { sectionNameForPageIndex(it, fragmentArticles.sections) } ?: ""
            onArticlesViewClosed(
                article,
                navigationSource,
                navigationGesture,
                sectionName,
                paywall?.numberOfRemainingFreeArticles ?: 0,
                paywall?.numberOfUsedFreeArticles ?: 0,
                paywall?.numberOfFreeArticlesForPeriod ?: 0,
                paywall != null && paywall.paymeterConsumedByArticle(article)
            )
            updateFrontTabTracker()
        }

        screenTracker.currentScreenChanged("CloseArticleSwiper")

        // The previous-screen tracker is given back the section front's analytics data, so later
        // events are attributed to that screen.
        previousAnalyticsDataTracker?.let { tracker -> tracker.userDidNavigateToScreenWithAnalyticsData(tracker.currentSectionFrontAnalyticsData) }

        Provider.fragmentPresenter.last { presenter -> presenter.popFragment() }
    }

    /**
     * Updates the swiper's enabled state according to the flags set.
     */
    private fun updateSwiperEnabledFlag() {
        // The web view event can turn swiping on when the arguments disabled it, but overscroll
        // off always wins. Disabled by default, event true and overscroll true give enabled;
        // overscroll false gives disabled in every case.
        val pagerAdapterEnabled = swiperEnabledByDefault || swiperEnabledByWebViewEvent
        val enabled = pagerAdapterEnabled && swiperEnabledByWebViewOverscroll
        swiperController?.setSwipeEnabled(enabled)
    }

    private fun updateTopBarWithSectionFeedArticle(article: NewsArticle) {
        // The article goes to the news networking provider together with this fragment as an
        // UpdateTopBarWithSectionFeedArticle action.
        Provider.newsNetworking.last(UpdateTopBarWithSectionFeedArticle(article, this))
    }

    /**
     * Updates the top bar buttons for the given article.
     */
    internal fun updateTopBarWithArticle(article: NewsArticleFeedArticle) {
        // Needs a context, a top bar config and a view.
        val context = context ?: return
        val topBarConfig = userProfile?.appConfig?.topBarConfig ?: return
        val parentView = view ?: return
        // Only the buttons top bar has buttons; the plain one shows the old share button.
        topBar ?: return

        // Both actions are always passed. Only the names in activatedIcons show as active buttons.
        val authenticationNeededButtonsActions = mapOf<String, () -> Unit>(
            Pair("Share") { share(NewsArticleIdentification(article.makeArticle()), context) },
            Pair("Bookmark") { savedArticlesService?.toggleArticle(article.publisherId) },
        )

        val activatedIcons = mutableListOf<String>().apply {
            // Share needs the article's share link and the share config; Bookmark needs the
            // saved-articles service and the bookmark config.
            if (article.shareLinkUrl != null && topBarConfig.shareArticleConfig != null) {
                add("Share")
            }

            if (savedArticlesService != null && topBarConfig.bookmarkConfig != null) {
                add("Bookmark")
            }
        }

        // The Bookmark entry of the warnings map carries whether the article is already saved.
        val articlesIsBookmarked = savedArticlesService?.articles?.value?.contains(article.publisherId) ?: false

        updateTopBar(topBarConfig, parentView, activatedIcons, mapOf(Pair("Bookmark", articlesIsBookmarked)), authenticationNeededButtonsActions)
    }

    private fun updateTopBar(
        config: TopBarConfig,
        view: View,
        activatedIcons: List<String>,
        authenticationWarnings: Map<String, Boolean>,
        authenticationNeededButtonsActions: Map<String, () -> Unit>,
    ) {
        // The title mode comes from the original navigation source, not the per-page one. The
        // bar's close action is closeSwiper, and each redraw adds its miniplayer subscription to
        // disposeBag.
        setupTopBarInView(
            view, config, activatedIcons,
            titleModeFromNavigationSource(originalNavigationSource, config.titleConfig),
            authenticationWarnings,
            authenticationNeededButtonsActions
        ) { closeSwiper() }
            .manageMiniplayer()
            .apply { disposeIn(disposeBag) }
    }

    /**
     * Updates the title and optionally the article counter.
     *
     * @param index the index of the page that's currently displayed
     */
    @SuppressLint("SetTextI18n")
    private fun updateTitle(index: Int) {
        // The section title falls back to the localized default when no section starts at or
        // before the page.
        val title = titleFromSection(index, fragmentArticles.sections) ?: localeContext.getString(R.string.ui_default_news_section_title)
        val pageCount = newsPagerAdapter?.getPageCount() ?: 0

        // Priority order: counter, forced title, section name, empty. With the counter on, index 2
        // of 10 pages shows "3 / 10". A single page skips the counter and goes on to the next
        // case.
        when {
            showArticleCounter && pageCount > 1 -> {
                titleView?.text = "${(index + 1)} / $pageCount"
            }

            forcedBackTitle != null -> {
                titleView?.text = forcedBackTitle
            }

            (newsArticlesDisplayConfiguration.getArticleCloseMode() == ArticleCloseMode.SECTION_NAME) && !this.modal -> {
                titleView?.text = title
            }

            else -> {
                titleView?.text = ""
            }
        }
    }

    /**
     * Updates the share button visibility for the current article.
     */
    private fun updateShareButtonVisibility() {
        lifecycleScope.launchWithOuterScope {
            val article = currentArticle()
            // The old share button shows only with the plain top bar and a current article that
            // has a share link.
            val showShareButton = topBar == null && article?.shareLinkUrl != null
            shareArticleButton?.visibility = if (showShareButton) View.VISIBLE else View.GONE
        }
    }

    private fun shareCurrentArticle() {
        val context = context ?: return

        lifecycleScope.launchWithOuterScope {
            // Slot ad pages and a missing current page share nothing.
            val identification = currentArticleId() ?: return@launchWithOuterScope
            share(identification, context)
        }
    }

    // Only the CanBeAccessedViaMeteredPaywall state consumes access; all other states are ignored.
    // Nothing happens without a paywall or when it has no access-state single for the article.
    override fun requestMeteredAccessToArticle(article: NewsArticle) {
        val paywall = paywall ?: return
        val single = paywall.accessStateForArticle(article) ?: return
        single
            .subscribeBy(
                onSuccess = { articleAccessState: NewsArticleAccessState ->
                    when (articleAccessState) {
                        is NewsArticleAccessState.CanBeAccessedViaMeteredPaywall -> {
                            // Gather analytics before we may get the callback.
                            analyticsRequestedAccessForArticle = article

                            // The listener is registered for this article's uuid before the
                            // request, so newsPaywallDidChangeAccessState is called for it.
                            paywall.addArticleListener(this@NewsArticleFragment, article.uuid())
                            paywall.requestMeteredAccessToArticle(article)

                            val index = fragmentArticles.articleIndex(article)
                            val sectionName = index?.let { sectionNameForPageIndex(it, fragmentArticles.sections) } ?: ""
                            // The paymeter analytics use the section of the article's entry, or ""
                            // when the article isn't among the entries.
                            onArticlePaymeterConsumed(
                                article,
                                navigationSource,
                                navigationGesture,
                                sectionName,
                                paywall.numberOfRemainingFreeArticles,
                                paywall.numberOfUsedFreeArticles,
                                paywall.numberOfFreeArticlesForPeriod,
                                paywall.paymeterConsumedByArticle(article = article)
                            )
                        }

                        else -> {
                        }
                    }

                }
            )?.disposeIn(disposeBag)
    }

    // A general paywall change ends any pending metered-access request and redraws the paywall for
    // the current page.
    override fun newsPaywallDidChangeState(newsPaywall: NewsPaywall) {
        analyticsRequestedAccessForArticle = null
        val index = currentIndex ?: return

        lifecycleScope.launchWithOuterScope {
            val article = newsArticleAtIndex(index) ?: return@launchWithOuterScope
            val viewModel = paywallViewModelProvider.viewModel(article).valueResult()
            viewModel.exceptionOrNull().let { error ->
                if (error == null) {
                    updatePaywall(viewModel.getOrThrow(), article)
                } else {
                    Log.error("Error getting viewModel for article $article: $error")
                }
            }
        }
    }

    // The pending article is copied and then cleared, so only this callback can use it for
    // analytics. It is passed on with the changed uuid and the current page.
    override fun newsPaywallDidChangeAccessState(newsPaywall: NewsPaywall, article: UUID) {
        val analyticsRequestedAccessForArticle = analyticsRequestedAccessForArticle
        this.analyticsRequestedAccessForArticle = null
        val index = currentIndex ?: return
        lifecycleScope.launch {
            sendAnalyticsForPaywall(article, analyticsRequestedAccessForArticle, index)
        }
    }

    // When the meter config asks for it, opening an article consumes metered access. Then the
    // paywall overlay, the meter strip and the adapter's pages are updated from the view model.
    internal fun updatePaywall(
        model: ViewModel,
        article: NewsArticle
    ) {
        // Consume a metered access when the meter is configured to do so on article appear.
        val meterConfig = paywall?.meter?.meterConfig
        if (meterConfig?.autoConsumeMeteredAccessOnArticleAppear == true) {
            requestMeteredAccessToArticle(article = article)
        }

        updatePaywallScreen(model.paywallFile, article = article)
        updateMeterStrip(model.meterStripText, model.meterStripGetAccessText)
        newsPagerAdapter?.modifyViewsIfNeededByPaywall(model)
    }

    /**
     * Shows the meter strip with the given texts, or hides it if there's no text.
     *
     * @param text the text of the meter strip
     * @param getAccessText the text of the get access button
     */
    private fun updateMeterStrip(text: String?, getAccessText: String?) {
        // A null text hides the strip; the get-access text is set only while it is shown.
        if (text != null) {
            paywallMeterStripView?.visibility = View.VISIBLE
            paywallMeterStripView?.setText(text)
            paywallMeterStripView?.setGetAccessText(getAccessText)
        } else {
            paywallMeterStripView?.visibility = View.GONE
        }
    }

    // Presents nothing without the overlay container, while another overlay is shown, or when the
    // model has no paywall file.
    private fun updatePaywallScreen(htmlFile: AssetPackHtmlFile?, article: NewsArticle) {
        val overlayContainer: ViewGroup = overlayContainer ?: return

        if (purchaseFlowViewPresenter != null) {
            return
        }

        htmlFile?.let { htmlFile ->
            lifecycleScope.launchWithOuterScope {
                val currentArticle = currentArticle() ?: return@launchWithOuterScope
                val mraidServer = httpServer
                val mraidServerPort: Int? = mraidServer?.listeningPort
                // The access text comes from the article passed in, while the article context
                // comes from the current page when the coroutine runs.
                purchaseFlowViewPresenter = PurchaseFlowViewPresenter(
                    httpServerPort = mraidServerPort,
                    htmlProvider = newsPaywallHtmlProvider,
                    initialHtmlFile = htmlFile,
                    containerView = overlayContainer,
                    paywall = paywall,
                    iapContext = paywallIapContext,
                    accessInformation = articleAccessSingle(article),
                    initialContext = PurchaseFlowType.PURCHASE_FLOW_CONTEXT_PAYWALL.value
                ).apply {
                    listener = this@NewsArticleFragment
                    presentView(
                        articleContext = ArticleContext(
                            id = NewsArticleIdentification(currentArticle),
                            source = navigationSource
                        )
                    )
                }
            }
        }
    }

    /**
     * Shows an interstitial register prompt with appropriate parameters.
     *
     * @param params parameters passed to the presented view
     */
    private fun showRegister(params: Map<String, String?>) {
        // Needs a current page. The access text is resolved up front and passed through
        // ArticleAccessSingleForRegister, and the overlay opens in the register context.
        val overlayContainer = overlayContainer ?: return
        val index = currentIndex ?: return

        lifecycleScope.launchWithOuterScope {
            val article = currentArticle() ?: return@launchWithOuterScope
            val access = articleAccess(index)
            val currentArticleAccess: Single<String> = Singles.fromClosure(ArticleAccessSingleForRegister(access))
            val mraidServer = httpServer
            val mraidServerPort: Int? = mraidServer?.listeningPort
            purchaseFlowViewPresenter = PurchaseFlowViewPresenter(
                httpServerPort = mraidServerPort,
                htmlProvider = newsPaywallHtmlProvider,
                initialHtmlFile = AssetPackHtmlFile.Register,
                containerView = overlayContainer,
                paywall = paywall,
                iapContext = paywallIapContext,
                accessInformation = currentArticleAccess,
                initialContext = PurchaseFlowType.PURCHASE_FLOW_CONTEXT_REGISTER.value
            ).apply {
                listener = this@NewsArticleFragment
                presentView(
                    articleContext = ArticleContext(
                        id = NewsArticleIdentification(article),
                        source = navigationSource
                    ),
                    injectionContext = PurchaseFlowViewPresenter.InjectionContextDefault(params.nonNullValues())
                )
            }
        }
    }

    /**
     * Shows an interstitial sign in prompt with appropriate parameters.
     *
     * @param params parameters passed to the presented view
     */
    private fun openSignIn(params: Map<String, String?>) {
        // Unlike the register and subscribe overlays, no currentIndex check comes first; a missing
        // current article stops it inside the coroutine. The access text is fixed with
        // Single.just.
        val overlayContainer: ViewGroup = overlayContainer ?: return

        lifecycleScope.launchWithOuterScope {
            val article = currentArticle() ?: return@launchWithOuterScope
            val mraidServer = httpServer
            val mraidServerPort: Int? = mraidServer?.listeningPort
            val access = articleAccess(article)
            purchaseFlowViewPresenter = PurchaseFlowViewPresenter(
                httpServerPort = mraidServerPort,
                htmlProvider = newsPaywallHtmlProvider,
                initialHtmlFile = AssetPackHtmlFile.SignInScreen,
                containerView = overlayContainer,
                paywall = paywall,
                iapContext = paywallIapContext,
                accessInformation = Single.just(access),
                initialContext = PurchaseFlowType.PURCHASE_FLOW_CONTEXT_SIGN_IN.value
            ).apply {
                listener = this@NewsArticleFragment
                presentView(
                    articleContext = ArticleContext(NewsArticleIdentification(article), navigationSource),
                    injectionContext = PurchaseFlowViewPresenter.InjectionContextDefault(params.nonNullValues())
                )
            }
        }
    }

    // Needs an OrientationControlActivity and a FrameLayout custom view. Any other view is
    // ignored.
    override fun onShowCustomView(
        webView: WebView,
        view: View,
        callback: WebChromeClient.CustomViewCallback
    ) {
        val context = getContext() as? OrientationControlActivity ?: return

        if (view is FrameLayout) {
            videoViewContainer = view
            fullscreenWebView = webView
            // The custom view fills the overlay container (-1 is MATCH_PARENT in both directions).
            overlayContainer?.addView(view, ViewGroup.LayoutParams(-1, -1))
            // The scroll position is saved before the window goes fullscreen and free rotation is
            // allowed.
            webViewScrollPositionBeforeFullscreen = webView.getScrollY()
            context.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            context.enableFullOrientationSupport()
        }
    }

    // Undoes onShowCustomView: leaves fullscreen, removes the custom view, clears the saved state
    // and restores the default orientation.
    override fun onHideCustomView(webView: WebView) {
        val context = getContext() as? OrientationControlActivity ?: return

        context.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Restore the web view's scroll position after a delay
        webViewScrollPositionBeforeFullscreen?.let { scrollY ->
            AndroidVersionUtils.currentLooperHandler().postDelayed(300L) { webView.scrollY = scrollY }
        }

        overlayContainer?.removeView(videoViewContainer)
        videoViewContainer = null
        fullscreenWebView = null
        webViewScrollPositionBeforeFullscreen = null
        context.setDefaultOrientationSupport()
    }

    // View models created with this fragment as owner get empty creation extras instead of the
    // fragment's defaults, such as its arguments.
    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    // Does nothing when front-tab updates are off, no page has appeared yet, or the article
    // belongs to no tab. A missing tracker also makes it do nothing.
    private fun updateFrontTabTracker() {
        if (isUpdatingFrontTabTrackerEnabled) {
            lifecycleScope.launch {
                val article = currentArticle() ?: return@launch

                val tabId = fragmentArticles.tabIdForArticle(article)
                if (tabId != null) {
                    frontTabTracker?.frontTabChangedToTab(tabId)
                }
            }
        }
    }
}

/** The parameters that have a value, as the purchase flow's injection context takes them. */
private fun Map<String, String?>.nonNullValues(): Map<String, String> =
    mapNotNull { (key, value) -> value?.let { key to it } }.toMap()

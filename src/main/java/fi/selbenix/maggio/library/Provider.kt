package fi.selbenix.maggio.library

import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.AnalyticsContextProvider
import fi.selbenix.common.Optional
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.promise.ProviderCurrentValueWrapper
import fi.selbenix.common.promise.ProviderSingleOptionalWrapper
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.richiefetch.Fetch
import fi.selbenix.maggio.library.bookmarks.BookmarksProvider
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.PurchaseInfoProvider
import fi.selbenix.maggio.library.entitlements.TokenGateway
import fi.selbenix.maggio.library.event.ActivityLoggersCreator
import fi.selbenix.maggio.library.login.LoginStateProvider
import fi.selbenix.maggio.library.model.TabGroupConfigProvider
import fi.selbenix.maggio.library.notifications.NotificationsManager
import fi.selbenix.maggio.library.notifications.PushNotificationConfigProvider
import fi.selbenix.maggio.library.service.AppConfigUpdater
import fi.selbenix.maggio.library.util.ForegroundToastPoster

/**
 * The holders through which the parts of the app find each other. Each is set once by the part
 * that makes it (the Application, the launch steps) and read, or waited for, by the others.
 */
object Provider {
    // A holder that callers also name as getX() from Kotlin has that function too (its
    // property getter is renamed on the JVM).
    val userProfile = ProviderSingleWrapper<UserProfile>()
    val nativeRequestQueue = ProviderSingleWrapper<IUrlDownloadQueue>()
    val fetch = ProviderSingleWrapper<Fetch>()
    val urlAsyncFactory = ProviderSingleWrapper<UrlAsyncFactory>()
    val appConfigUpdater = ProviderSingleWrapper<AppConfigUpdater>()
    val tokenGateway = ProviderSingleWrapper<TokenGateway>()
    val entitlementsProvider = ProviderSingleWrapper<EntitlementsProvider>()
    val purchaseInfoProvider = ProviderSingleWrapper<PurchaseInfoProvider>()
    val loginStateProvider = ProviderSingleWrapper<LoginStateProvider>()
    val toastPoster = ProviderSingleWrapper<ForegroundToastPoster>()
    val privacyPolicyConsent = ProviderSingleWrapper<PrivacyPolicyConsentInterface>()
    /** The HTTP event logger's analytics context; set (possibly empty) by LibraryEventLoggersCreator. */
    val analyticsContextProvider = ProviderSingleOptionalWrapper<AnalyticsContextProvider>()
    /** Set by BookmarksSetup.configureBookmarks; empty when the config has no bookmarks URL. */
    @get:JvmName("bookmarksProviderHolder")
    val bookmarksProvider = ProviderCurrentValueWrapper<Optional<BookmarksProvider>>()
    fun getBookmarksProvider() = bookmarksProvider
    @get:JvmName("editionsStandaloneHolder")
    val editionsStandalone = ProviderSingleOptionalWrapper<EditionsStandalone>()
    fun getEditionsStandalone() = editionsStandalone
    @get:JvmName("tabGroupConfigProviderHolder")
    val tabGroupConfigProvider = ProviderSingleWrapper<TabGroupConfigProvider>()
    fun getTabGroupConfigProvider() = tabGroupConfigProvider
    val activityLoggersCreator = ProviderSingleWrapper<ActivityLoggersCreator>()
    val newsArticleOpenerFactory =
        fi.selbenix.common.promise.ProviderActivityLifecycleCurrentValueWrapper<fi.selbenix.maggio.library.news.NewsArticleOpenerFactory>()
    val sectionFrontVisibilityTracker = fi.selbenix.maggio.library.news.SectionFrontVisibilityTracker()
    // Set by AppSetup.
    val pushNotificationConfigProvider = ProviderSingleWrapper<fi.selbenix.maggio.library.notifications.IPushNotificationConfigProvider>()
    val notificationsManager = ProviderSingleWrapper<fi.selbenix.maggio.library.notifications.NotificationsManager>()
    val paywall = fi.selbenix.common.promise.ProviderCurrentValueWrapper<fi.selbenix.maggio.library.paywall.NewsPaywall>()
    // Set (update) by LibraryActivity, which makes it.
    val purchaseFlowViewPresenterFactory = fi.selbenix.common.promise.ProviderActivityLifecycleCurrentValueWrapper<fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenterFactory>()
    val bookLibraryController = ProviderSingleWrapper<fi.selbenix.common.Optional<fi.selbenix.booklibraryui.BookLibraryController>>()
    // Held while LibraryActivity, which makes and sets them (update), is started.
    val libraryViewController = fi.selbenix.common.promise.ProviderActivityLifecycleCurrentValueWrapper<fi.selbenix.maggio.library.ui.LibraryViewController>()
    val navigationCoordinator = fi.selbenix.common.promise.ProviderActivityLifecycleCurrentValueWrapper<fi.selbenix.maggio.library.ui.NavigationCoordinator>()
    val fragmentPresenter = fi.selbenix.common.promise.ProviderActivityLifecycleCurrentValueWrapper<fi.selbenix.maggio.library.ui.FragmentPresenter>()
    val universalLinkOpener = fi.selbenix.common.promise.ProviderActivityLifecycleCurrentValueWrapper<fi.selbenix.maggio.library.util.IUniversalLinkOpener>()
    // The news screens' services; to be set where the app makes them (none is made yet).
    val newsNetworking = ProviderCurrentValueWrapper<fi.selbenix.maggio.library.news.NewsNetworking>()
    val newsCronetInstance = ProviderCurrentValueWrapper<org.chromium.net.CronetEngine>()
    val adManager = ProviderSingleWrapper<fi.selbenix.ads.AdManager>()
    // Set by the launch's init step (LaunchActivity), empty when the config has no bookshelf_list.
    val savedArticlesService =
        ProviderSingleWrapper<Optional<fi.selbenix.maggio.library.news.savedarticles.SavedArticlesService>>()
    // Set by the news setup, which makes the news cache; LibraryActivity sets it empty for an app without news.
    val settingsNewsCache = ProviderSingleWrapper<Optional<fi.selbenix.maggio.library.news.cache.SettingsNewsCache>>()
    // Set by NewsSetup.configure (the launch's init step).
    val localNewsFeedIdListManager = ProviderSingleWrapper<fi.selbenix.maggio.library.localnews.LocalNewsFeedIdListManager>()
    // Set (update) by LibraryActivity, which makes it.
    val newsSectionOpenerFactory = fi.selbenix.common.promise.ProviderActivityLifecycleCurrentValueWrapper<fi.selbenix.maggio.library.news.NewsSectionOpenerFactory>()
}

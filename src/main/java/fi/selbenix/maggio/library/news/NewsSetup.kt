/*
 * Builds the news data layer once the app config is known and publishes each piece through
 * Provider holders and NewsFeedProviderFactoryHolder, so other screens pick them up when they are
 * ready. configure runs its cheap steps on the caller's thread: the local id list, paywall pages,
 * layout selector, feed provider factory and metered paywall. It then hands the Cronet engine,
 * offline cache and NewsNetworking to a one-off background thread. The settings cache holder is
 * the shared state every exit path must fill, so publishSettingsNewsCache is called on each early
 * return and on failure.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.networking.ImpressionBeaconPoster
import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.common.urldownload.CronetFactory
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.DataStorage
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.localnews.LocalNewsFeedIdListManager
import fi.selbenix.maggio.library.n3k.ConfigSelector
import fi.selbenix.maggio.library.n3k.ConfigSelectorHolder
import fi.selbenix.maggio.library.news.cache.NewsCache
import fi.selbenix.maggio.library.news.cache.NewsCacheDatabase
import fi.selbenix.maggio.library.news.cache.SettingsNewsCache
import fi.selbenix.maggio.library.news.cache.SingleArticleAssetsSaverKt
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Executors
import fi.selbenix.maggio.library.util.PicassoHolder

/**
 * Makes the news data parts and publishes them: the local news id list, then from the app config
 * the feed provider factory (NewsFeedProviderFactoryHolder) and, off the main thread (Cronet's
 * engine may not be made on it), the Cronet engine, the offline NewsCache and NewsNetworking
 * (Provider.newsCronetInstance, Provider.newsNetworking, Provider.settingsNewsCache). Runs once,
 * when the config has news.
 */
object NewsSetup {
    /**
     * Set only after the config, news config and download queue are all present, so a call that
     * returns early without them leaves it false and a later call runs the setup again.
     */
    private var configured = false

    /**
     * The object's monitor makes the check and set of configured one step, so two concurrent calls
     * cannot both pass it.
     */
    @Synchronized
    fun configure(context: Context, userProfile: UserProfile) {
        if (configured) return
        // The holder is set only once, so a repeated call keeps the manager it already has.
        if (!Provider.localNewsFeedIdListManager.isSet) {
            Provider.localNewsFeedIdListManager.set(LocalNewsFeedIdListManager(AndroidVersionUtils.legacyPreferences(context)))
        }
        // The paywall pages come from each asset pack the launch loads, with or without news.
        AssetPackHolder.assetPackObservable.subscribeBy { pack -> AssetPackHtmlProvider.INSTANCE.configure(pack) { File(pack.assetsDir, "mraid.js").takeIf { it.isFile } } }.ignoreDisposable()
        // The n3k layout spec that the library screen and the section fronts wait for.
        if (!ConfigSelectorHolder.currentValueObservable.hasValue) ConfigSelectorHolder.inject(ConfigSelector.makeLive(userProfile))
        val config = userProfile.appConfig
        val newsConfig = config?.newsConfig
        val downloadQueue = Provider.nativeRequestQueue.get()
        // Publishing an empty settings cache here keeps the settings screen from waiting for a
        // cache that this call will not build.
        if (config == null || newsConfig == null || downloadQueue == null) {
            publishSettingsNewsCache(null)
            return
        }
        configured = true

        // A blank filter script counts as no filter, so feeds are then passed on untransformed.
        val feedTransformer = newsConfig.feedFilterFunctionJs?.takeIf { it.isNotEmpty() }?.let(::FeedTransformer)
        // A lambda rather than a list, so every lookup below reads the config's tab configurations
        // when it is called, not once here.
        val tabs = { config.tabConfigurations.orEmpty().toList() }
        // The asset access is built inside fromCallable, so a missing asset pack fails the Single
        // with IllegalStateException when it is subscribed, not during setup.
        val mergeCallerFactory = MergeCallerFactory(
            Single.fromCallable { MergeAssetAccess.newWithAssetPack(AssetPackHolder.assetPack ?: throw IllegalStateException("No asset pack")) },
            Schedulers.io(),
            URLSingleFactory.make(downloadQueue),
        )
        // Every lookup takes the first matching tab: by identifier for the URL and merge
        // providers, by feed URL for newsFeedConfigProvider. No match gives null.
        NewsFeedProviderFactoryHolder.factory = NewsFeedProviderFactory(
            downloadQueue = downloadQueue,
            mraidFileProvider = { AssetPackHolder.assetPack?.let { File(it.assetsDir, "mraid.js") }?.takeIf { it.isFile } },
            assetsBaseDir = File(context.filesDir, "news_feeds").absolutePath,
            feedTransformer = feedTransformer,
            feedUrlProvider = { tabId -> tabs().firstOrNull { it.identifier == tabId }?.newsFeedConfig?.url },
            mergeConfigProvider = { tabId ->
                tabs().firstOrNull { it.identifier == tabId }?.newsFeedConfig?.mergeConfig?.let(mergeCallerFactory::make)
            },
            newsFeedConfigProvider = { url -> tabs().firstOrNull { it.newsFeedConfig?.url == url }?.newsFeedConfig },
            mergeCallerFactory = mergeCallerFactory,
            localTabGroupIds = null,
            impressionBeaconPoster = ImpressionBeaconPoster.makeURLDownloading(downloadQueue),
            appLifecycle = ApplicationLifecycle(object : ApplicationLifecycle.Callbacks {
                // No work is needed on foreground or background changes here.
                override fun onAppToForeground() = Unit
                override fun onAppToBackground() = Unit
            }),
            entitlementsProvider = Provider.entitlementsProvider.get(),
        )
        // The metered paywall, when the config has one, reads the full articles through NewsNetworking.
        val meterConfig = config.paywallConfiguration?.newsPaywallMeterConfig
        // The metered paywall is built only when both the meter config and an entitlements
        // provider exist.
        val entitlementsProvider = Provider.entitlementsProvider.get()
        if (meterConfig != null && entitlementsProvider != null) {
            // The paywall reads articles through the NewsNetworking that Provider.newsNetworking
            // gives, which this method updates on the background thread below.
            Provider.newsNetworking.last { networking ->
                Provider.paywall.update(NewsPaywall.create(context, meterConfig, { networking.articleFeedArticle(it).map { data -> data.article } }, entitlementsProvider))
            }
        }

        // Without a remote articles base URL there is no offline cache to build. The feed factory
        // and paywall set above stay in place, and the settings screen gets an empty cache.
        val articlesBaseUrl = newsConfig.remoteArticlesConfig?.remoteArticlesDownloadBaseUrl ?: return publishSettingsNewsCache(null)
        val storage = userProfile.storageLocation
        // A single background thread, because the Cronet engine is not to be made on the main
        // thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            try {
                // From here on every step runs on the background thread, so configure has returned
                // before any of these holders is updated.
                val engine = CronetFactory.create(context, true)
                // The engine is published before the cache is opened, so a later failure in this
                // block leaves the engine and Picasso configured.
                Provider.newsCronetInstance.update(engine)
                PicassoHolder.configure(context, engine)
                // create() runs before NewsNetworking or SettingsNewsCache can use the database.
                val newsCache = NewsCache(
                    NewsCacheDatabase(NewsCacheDatabase.Location.DatabaseFile(DataStorage.newsCacheFile(context, storage))),
                ).also { it.create() }
                val screenSize = SingleArticleAssetsSaverKt.maxScreenSizeForNewsCache(context)
                // Article images are asked for scaled to fit the largest screen size measured
                // above.
                val networking = NewsNetworking(
                    NewsNetworking.CronetConnectionProvider(engine),
                    feedTransformer,
                    articlesBaseUrl,
                    newsCache,
                ) { url -> ScaledImageUrlProvider.scaledImageUrl(url, screenSize, 1, ScaledImageUrlProvider.ScaledImageMode.FIT) }
                // Published before the settings cache, so the paywall callback above can receive
                // networking even if the settings cache step fails.
                Provider.newsNetworking.update(networking)
                // The settings screen's offline download caches every news tab's feed.
                val factory = NewsFeedProviderFactoryHolder.factory
                // Tab feed URLs are compared as text, and tabs whose URL getUrlFromString turns
                // into null are left out of the offline download.
                publishSettingsNewsCache(
                    SettingsNewsCache(
                        context,
                        newsCache,
                        networking,
                        { url -> tabs().firstOrNull { it.newsFeedConfig?.url == url.toString() }?.newsFeedConfig?.let { factory?.getNewsFeedProvider(it) } },
                        { tabs().mapNotNull { tab -> URLDownload.getUrlFromString(tab.newsFeedConfig?.url) } },
                    ),
                )
            } catch (e: Exception) {
                // Any failure still fills the settings holder, so the settings screen does not
                // wait forever. Holders already updated above keep their values.
                Log.error(e)
                publishSettingsNewsCache(null)
            }
        }
        // shutdown does not wait: the queued task runs to its end, and then the thread stops.
        executor.shutdown()
    }

    /** The settings screen waits for this holder, so it is set, empty without news, exactly once. */
    @Synchronized
    private fun publishSettingsNewsCache(cache: SettingsNewsCache?) {
        // With the isSet check under the lock, the first call wins whether it comes from the
        // caller's thread or the background thread. Later calls are ignored.
        if (!Provider.settingsNewsCache.isSet) Provider.settingsNewsCache.set(Optional(cache))
    }
}

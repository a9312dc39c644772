/*
 * Builds NewsFeedProviderImpl instances for feed URLs, each backed by a NewsFeedCache in a per-URL
 * folder under assetsBaseDir and by a NewsFeedDownloader that is created on demand. The three
 * getNewsFeedProvider overloads lead into one that stores providers by URL string, while
 * getTemporalFeedProvider skips that map and builds a fresh provider each time.
 * purgeOldFeedFolders later deletes, on the CPU executor, the folders whose URL is no longer
 * active.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.files.SafeFileNamer
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.networking.ImpressionBeaconPoster
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration
import fi.selbenix.rxjava.Single
import java.io.File
import java.util.concurrent.Executor

@Suppress("LongParameterList", "TooManyFunctions")
class NewsFeedProviderFactory(
    private val downloadQueue: IUrlDownloadQueue,
    val mraidFileProvider: MraidFileProvider,
    private val assetsBaseDir: String,
    val feedTransformer: FeedTransformer?,
    private val feedUrlProvider: UrlProvider,
    private val mergeConfigProvider: MergeConfigProvider,
    private val newsFeedConfigProvider: NewsFeedConfigProvider,
    private val mergeCallerFactory: MergeCallerFactory,
    private val localTabGroupIds: List<String>?,
    val impressionBeaconPoster: ImpressionBeaconPoster,
    private val appLifecycle: ApplicationLifecycle,
    private val entitlementsProvider: EntitlementsProvider?
) {
    /**
     * Keyed by the raw url argument, so the first merge config given for a URL wins, and later
     * calls with another merge config get the stored provider unchanged.
     */
    private val newsFeedProviders: HashMap<String, NewsFeedProviderImpl> = HashMap()

    private val backgroundExecutor: Executor = ExecutorPool.cpuExecutor
    private val fsExecutor: Executor = ExecutorPool.fsExecutor
    private val mainThreadExecutor = UiThreadExecutor

    fun getNewsFeedProvider(feedConfig: NewsFeedClientConfiguration): NewsFeedProviderImpl {
        val mergeConfigSingle = feedConfig.mergeConfig
            ?.let { mergeCallerFactory.make(it) }
        return getNewsFeedProvider(feedConfig.url, mergeConfigSingle)
    }

    fun getNewsFeedProvider(
        url: String,
        mergeConfig: NewsFeedMergeConfiguration?
    ): NewsFeedProviderImpl {
        val mergeConfigSingle = mergeConfig?.let { mergeCallerFactory.make(it) }
        return getNewsFeedProvider(url, mergeConfigSingle)
    }

    fun getNewsFeedProvider(
        url: String,
        mergeConfig: Single<MergeCaller>?
    ): NewsFeedProviderImpl {
        return newsFeedProviders.getOrPut(url) {
            newsFeedProviderFactory(url, null, mergeConfig)
        }
    }

    private fun newsFeedProviderFactory(
        url: String,
        identifier: String?,
        mergeConfig: Single<MergeCaller>?
    ): NewsFeedProviderImpl {
        // An unparseable URL throws rather than returning null, so callers must pass a valid feed
        // URL.
        val urlFromString = URLDownload.getUrlFromString(url)
            ?: throw IllegalStateException("Invalid URL.")
        // purgeOldFeedFolders derives live folder paths with the same call, so the two derivations
        // must stay in step or active caches get deleted.
        val targetDir = File(assetsBaseDir, SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(url)!!)
        // This one in-memory download object is shared by every downloader the provider later
        // creates.
        val urlDownload = downloadQueue.urlDownloadFactory.downloadToMemory(urlFromString)
        // When an identifier is given, it replaces the URL as the cache's feed id.
        val feedCache = NewsFeedCache(
            url,
            File(targetDir, "feed_cache").absolutePath,
            fsExecutor,
            feedTransformer,
            identifier ?: url
        )

        // Each flag falls back to false when no config exists, and the lookups use
        // urlDownload.url's string form rather than the raw url argument.
        val skipBackgroundRefresh =
            newsFeedConfigProvider.invoke(urlDownload.url.toString())?.skipBackgroundRefresh
                ?: false
        val skipHiddenRefresh =
            newsFeedConfigProvider.invoke(urlDownload.url.toString())?.skipHiddenRefresh
                ?: false

        val shouldSendAuthorizationHeader = newsFeedConfigProvider.invoke(urlDownload.url.toString())?.sendAuthorizationHeader ?: false
        // The background and visibility lambdas are called by the provider when needed, so that
        // state is read live rather than captured now. The last lambda builds a new downloader for
        // each listener, and its token lambda reads the JWT at request time, only when the feed
        // config sets sendAuthorizationHeader.
        return NewsFeedProviderImpl(
            urlDownload.url.toString(),
            skipHiddenRefresh,
            skipBackgroundRefresh,
            { appLifecycle.appInBackground },
            { Provider.sectionFrontVisibilityTracker.isSectionFrontVisible(urlDownload.url.toString()) },
            { listener ->
                NewsFeedDownloader(
                    downloadQueue = downloadQueue,
                    feedDownload = urlDownload,
                    feedCache = feedCache,
                    listener = listener,
                    mergeCaller = mergeConfig,
                    listenerExecutor = mainThreadExecutor,
                    feedTransFormer = feedTransformer,
                    feedId = identifier ?: url,
                    cacheCallbackExecutor = backgroundExecutor,
                    fsExecutor = fsExecutor,
                    authTokenProvider = {
                        if (shouldSendAuthorizationHeader) entitlementsProvider?.jwt else null
                    }
                )
            }
        )
    }

    /**
     * Returns null when the tab has no feed URL; otherwise it goes through the stored path, so the
     * tab's merge config only applies if this URL had no provider yet.
     */
    fun getNewsFeedProviderFromTabId(tabId: String): NewsFeedProviderImpl? {
        val url = feedUrlProvider.invoke(tabId) ?: return null
        return getNewsFeedProvider(url, mergeConfigProvider.invoke(tabId))
    }

    /**
     * The result is not put in the map, so each call creates a new provider and cache object, with
     * no merge caller.
     */
    fun getTemporalFeedProvider(url: String, identifier: String?): NewsFeedProviderImpl {
        return newsFeedProviderFactory(url, identifier, null)
    }

    /**
     * Work is queued on the background executor and the method returns at once.
     */
    fun purgeOldFeedFolders(currentActiveFeedUrls: Array<String>) {
        backgroundExecutor.execute {
            /* Directories of the feeds still in use. */
            val targetDirs = currentActiveFeedUrls.map { feedUrl ->
                File(assetsBaseDir, SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(feedUrl)!!)
            }

            /* Delete the directories that are not used anymore */
            val baseDir = File(assetsBaseDir).listFiles()

            // listFiles returns null if assetsBaseDir is missing or unreadable, and then nothing
            // is deleted. Folders whose name starts with any local tab group id are kept even when
            // inactive, e.g. with group "local" a folder "local_x" survives.
            baseDir?.forEach { dir ->
                val isContainedInTabIds = localTabGroupIds?.any { tabGroup -> dir.name.startsWith(tabGroup) } ?: false

                // File equality compares paths, so targetDirs only match when built from the same
                // assetsBaseDir string that listFiles used.
                if (!targetDirs.contains(dir) && !isContainedInTabIds) {
                    Helpers.deleteDirectory(dir)
                }
            }
        }
    }
}

/*
 * Sets up the editions module in two phases. Each constructor stores the app id, a UI-thread token
 * provider, the context and the configuration, then runs init. init builds the parts that need no
 * network: on-disk storage, networking, the appconfig store and updater, and the cover, presenter,
 * download and disk-usage providers. initialize then fetches the appconfig and, in a main-scope
 * coroutine, builds the catalog-backed providers, the ad manager, Maggio settings, analytics
 * writers and the issue downloader, finishing by completing isInitCompleted. updateFeed waits on
 * that signal, and moving the app to the background flushes pending analytics events.
 */
package fi.selbenix.editions

import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager

import fi.selbenix.ads.AdManager
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.StorageOption
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.UiThreadTokenProvider
import fi.selbenix.common.UserAgent
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import fi.selbenix.common.analytics.http.HttpEventLogger
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.appconfig.EditionsConfig
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.coroutines.withOuterScopeContext
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.RxJavaUtils
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.editions.internal.AppConfigUpdater
import fi.selbenix.editions.internal.DownloadedEditionsManagerImpl
import fi.selbenix.editions.internal.DownloadedEditionsProviderImpl
import fi.selbenix.editions.internal.EditionCoverProviderImpl
import fi.selbenix.editions.internal.EditionPresenterImpl
import fi.selbenix.editions.internal.EditionProductsProviderImpl
import fi.selbenix.editions.internal.EditionProviderImpl
import fi.selbenix.editions.internal.EditionUpdater
import fi.selbenix.editions.internal.EditionsDiskUsageProviderImpl
import fi.selbenix.editions.internal.EventSink
import fi.selbenix.editions.internal.KeepInCachePolicy
import fi.selbenix.editions.internal.OnDiskEditionsUpdater
import fi.selbenix.editions.internal.ads.EpaperAdPlacementMode
import fi.selbenix.editions.internal.ads.EpaperAdPlacementModeKt.getEpaperAdPlacementMode
import fi.selbenix.editions.internal.entitlements.DownloadInfoProvider
import fi.selbenix.editions.internal.event.AnalyticsEventWriter
import fi.selbenix.editions.internal.event.DummyListener
import fi.selbenix.editions.internal.event.EventWriter
import fi.selbenix.editions.internal.event.HttpEventLoggerWrapper
import fi.selbenix.editions.internal.event.MultiEventWriter
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider
import fi.selbenix.editions.internal.service.IssueDownloader
import fi.selbenix.editions.internal.service.MaggioPrivateApi
import fi.selbenix.editions.internal.util.AdsPrivateApi
import fi.selbenix.editions.internal.util.DataStorage
import fi.selbenix.maggio.reader.Maggio
import fi.selbenix.maggio.reader.model.VariantConfigurator
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject

import java.util.UUID

/**
 * Only one instance may exist per process. init throws AssertionError when EditionsHolder already
 * holds one, and it stores this instance only as its last step.
 */
class Editions {
    private val appId: String
    /**
     * Holds the caller's provider wrapped in UiThreadTokenProvider, not the caller's object
     * itself.
     */
    internal val tokenProvider: TokenProvider
    internal val analyticsListener: AnalyticsListener?
    internal lateinit var appconfigStore: AppconfigStore<EditionsConfig>
    /**
     * On background it flushes pending analytics events. It does nothing until performInit has
     * assigned analyticsEventWriter, because that field starts as null.
     */
    private val applicationLifecycleListener = object : ApplicationLifecycle.Callbacks {
        override fun onAppToForeground() {}
        override fun onAppToBackground() {
            analyticsEventWriter?.logPendingEvents()
        }
    }
    internal val context: Context

    /**
     * These five lateinit providers are all assigned in init, so they can be read as soon as a
     * constructor returns.
     */
    lateinit var editionsDiskUsageProvider: EditionsDiskUsageProvider; private set
    lateinit var editionPresenter: EditionPresenter; private set
    lateinit var downloadedEditionsManager: DownloadedEditionsManager; private set
    lateinit var downloadedEditionsProvider: DownloadedEditionsProvider; private set
    lateinit var editionCoverProvider: EditionCoverProvider; private set
    /**
     * Stays null until performInit has built the catalog database provider. It stays set even if a
     * later init step fails.
     */
    var editionProductsProvider: EditionProductsProvider? = null; internal set
    var editionProvider: EditionProvider? = null; internal set
    internal lateinit var onDiskEditionsProvider: OnDiskEditionsProvider
    /**
     * Assigned only inside performInit's coroutine; updateFeed reads it only after isInitCompleted
     * has emitted.
     */
    internal lateinit var editionUpdater: EditionUpdater
    private lateinit var appConfigUpdater: AppConfigUpdater<EditionsConfig>
    internal var onDiskEditionsUpdater: OnDiskEditionsUpdater? = null
    internal lateinit var appdataNetworking: AppdataNetworking
    internal var analyticsEventWriter: AnalyticsEventWriter? = null
    /**
     * Can be replaced through setConfiguration, but storageLocation below keeps the value captured
     * at construction.
     */
    internal var configuration: EditionsConfiguration
    /**
     * Null when the AdManager constructor gets a Context that is not an Application. In that case
     * performInit cannot create an ad manager and relies on the one passed in.
     */
    internal val application: Application?
    internal val storageLocation: StorageOption

    /**
     * Emits once, when every performInit step has succeeded. initialize short-circuits on it and
     * updateFeed waits for it.
     */
    internal val isInitCompleted = SingleSubject.create<Unit>()
    /**
     * These wrappers are handed to the downloaded-editions manager and presenter in init. They
     * receive their values later: the ad manager from a constructor or performInit, the issue
     * downloader only from performInit.
     */
    internal val adManagerProvider = ProviderSingleWrapper<AdManager>()
    internal val issueDownloaderProvider = ProviderSingleWrapper<IssueDownloader>()
    /**
     * Holds the pending init result so concurrent performInit calls share a single appconfig
     * update. doFinally resets it to null.
     */
    private var initSubject: SingleSubject<Boolean>? = null

    private val fsBackgroundExecutor = ExecutorPool.fsExecutor
    private val mainThreadExecutor = UiThreadExecutor

    private var preferences: SharedPreferences? = null
    private var applicationLifecycle: ApplicationLifecycle? = null

    /**
     * Init-constructor, which takes in an Application object as the fourth parameter.
     * Application-access is needed e.g. for ad-management, in case the integrator does not provide an instance of
     * the Ad Manager as shown in the secondary constructor
     *
     * @throws AssertionError If you try to instantiate Editions more than once.
     * */
    constructor(
        appId: String,
        tokenProvider: TokenProvider,
        analyticsListener: AnalyticsListener?,
        application: Application,
        configuration: EditionsConfiguration = EditionsConfiguration(1.0f),
        networking: AppdataNetworking? = null
    ) {
        this.appId = appId
        this.tokenProvider = UiThreadTokenProvider(tokenProvider)
        this.analyticsListener = analyticsListener
        this.application = application
        // Keeps the application context rather than the Application passed in.
        context = application.applicationContext
        this.configuration = configuration
        this.storageLocation = configuration.storageLocation
        init(networking)
    }

    /**
     * Init-constructor, used when the integrating app provides an instance of the Ad Manager.
     * */
    constructor(
        appId: String,
        tokenProvider: TokenProvider,
        analyticsListener: AnalyticsListener?,
        context: Context,
        adManager: AdManager,
        configuration: EditionsConfiguration = EditionsConfiguration(1.0f),
        networking: AppdataNetworking? = null
    ) {
        this.appId = appId
        this.tokenProvider = UiThreadTokenProvider(tokenProvider)
        this.analyticsListener = analyticsListener
        // A safe cast, so application is null for activity or other non-Application contexts.
        this.application = context as? Application
        this.context = context
        this.configuration = configuration
        this.storageLocation = configuration.storageLocation
        // Set before init so init can derive its networking from this ad manager when none is
        // given.
        adManagerProvider.set(adManager)
        init(networking)
    }

    /** The form the app uses: an Application together with its Ad Manager and networking. */
    constructor(
        appId: String,
        tokenProvider: TokenProvider,
        analytics: AnalyticsListener?,
        application: Application,
        adManager: AdManager,
        configuration: EditionsConfiguration,
        appdataNetworking: AppdataNetworking?
    ) : this(appId, tokenProvider, analytics, application as Context, adManager, configuration, appdataNetworking)

    /**
     * @throws AssertionError If you try to instantiate Editions more than once.
     * */
    private fun init(networking: AppdataNetworking?) {
        // Registers the RxJava undeliverable-exception handler before any subjects are created.
        RxJavaUtils.setUndeliverableExceptionHandler()
        applicationLifecycle = ApplicationLifecycle(applicationLifecycleListener)

        // Checked before any provider is built, so a second construction fails before touching
        // storage or networking.
        if (EditionsHolder.instance != null) {
            throw AssertionError("Only one instance of Editions can be created during the lifetime of the hosting application")
        }

        // Receives both the UI executor and the filesystem executor, for results and for disk
        // work.
        onDiskEditionsProvider = OnDiskEditionsProvider(
            context,
            UiThreadExecutor,
            ExecutorPool.fsExecutor,
            storageLocation
        )

        // Picks networking in this order: the explicit argument, then one derived from a
        // constructor-supplied ad manager, then a new AppdataNetworkingImpl. Example: the
        // Application constructor with no networking has an empty adManagerProvider, so it falls
        // through to AppdataNetworkingImpl(context).
        val appDataNetworking = networking ?: adManagerProvider.get()?.let { AdsPrivateApi.appdataNetworking(it) }
        ?: AppdataNetworkingImpl(context)
        this.appdataNetworking = appDataNetworking

        preferences = AndroidVersionUtils.legacyPreferences(context)
        // The appconfig has its own private preferences file. The same SharedPreferences object
        // goes to both AppconfigStore and AppConfigUpdater.
        val store = context.getSharedPreferences("richie-editions-appconfig", Context.MODE_PRIVATE)!!
        appconfigStore = AppconfigStore(EditionsConfig::class.java, store)
        val networkStateProvider = NetworkStateProvider(context)
        // The single networking instance is passed for two separate constructor parameters.
        appConfigUpdater =
            AppConfigUpdater(context, appId, appDataNetworking, appDataNetworking, appconfigStore, store, networkStateProvider)
        downloadedEditionsProvider = DownloadedEditionsProviderImpl(onDiskEditionsProvider)

        editionCoverProvider = EditionCoverProviderImpl(
            appDataNetworking,
            context,
            {
                // With no Application (AdManager constructor given a non-Application context), or no ConnectivityManager, the
                // connection is treated as available.
                val cm = application?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                cm?.let { AndroidVersionUtils.isInternetConnectionAvailable(it) } ?: true
            },
            object : KeepInCachePolicy {

                // A snapshot of downloaded edition ids. Until prepare runs it is null, and
                // keepInCache answers false for every id.
                private var downloadedEditions: Collection<UUID>? = null

                override fun prepare() {
                    // Optimisation so that we don't have to iterate through a list of
                    // downloaded editions for each single cover.
                    downloadedEditions = downloadedEditionsProvider.downloadedEditions().map { it.id }
                }

                override fun keepInCache(id: UUID): Boolean {
                    // The == true comparison turns a null snapshot into false.
                    return downloadedEditions?.contains(id) == true
                }
            }
        )
        // Gets issueDownloaderProvider while it is still empty, so the downloader becomes
        // available only after performInit sets it.
        editionPresenter =
            EditionPresenterImpl(context, onDiskEditionsProvider, downloadedEditionsProvider, issueDownloaderProvider)

        // Shares the same ad manager and issue downloader wrappers as the presenter.
        downloadedEditionsManager = DownloadedEditionsManagerImpl(
            context,
            downloadedEditionsProvider,
            mainThreadExecutor,
            adManagerProvider,
            issueDownloaderProvider
        )

        editionsDiskUsageProvider = EditionsDiskUsageProviderImpl(context, storageLocation, mainThreadExecutor, fsBackgroundExecutor)

        // Assigned last, so an exception in any earlier step leaves the holder empty.
        EditionsHolder.instance = this
    }

    /**
     * Actual initialization involves requests over the network, access to the database & creation of
     * an instance of the [AdManager] class.
     *
     * @return [Single] that emits whether initialization succeeded. While initialization is in progress,
     * further calls return the same pending subject.
     */
    @SuppressLint("CheckResult")
    private fun performInit(): Single<Boolean> {
        // Returns the in-flight subject rather than starting a second appconfig update.
        initSubject?.let { return it }

        val subject = SingleSubject.create<Boolean>()

        // The updater's Boolean is ignored. Init continues whenever appconfigStore holds an
        // appconfig, whatever the update reported, and fails only when none is stored.
        val completion: (Boolean) -> Unit = { _ ->
            Scopes.main.launchWithOuterScope {
                val cfg = appconfigStore.appconfig

                if (cfg == null) {
                    RichieErrorReporting.addBreadcrumb("Editions initialization: Failed to get appconfig.")
                    subject.onSuccess(false)
                    return@launchWithOuterScope
                }

                // deleteJsonCatalogs suspends on the filesystem context, so refresh runs only
                // after the legacy files are removed.
                deleteJsonCatalogs()
                onDiskEditionsProvider.refresh()

                val appDataNetworking = appdataNetworking
                // A null result ends init with false before any updater, provider or ad manager is
                // created.
                val catalogDatabaseListProvider = configureEditionsListProvider(cfg, appDataNetworking)
                if (catalogDatabaseListProvider == null) {
                    RichieErrorReporting.addBreadcrumb("Editions initialization: Failed to create editions catalog provider.")
                    subject.onSuccess(false)
                    return@launchWithOuterScope
                }
                editionUpdater =
                    EditionUpdater(catalogDatabaseListProvider, onDiskEditionsProvider)

                editionProvider = EditionProviderImpl(catalogDatabaseListProvider)
                editionProductsProvider = EditionProductsProviderImpl(catalogDatabaseListProvider)

                // These casts rely on init having assigned exactly these implementation types.
                val downloadedEditionsManager = downloadedEditionsManager as DownloadedEditionsManagerImpl
                val editionPresenter = editionPresenter as EditionPresenterImpl
                onDiskEditionsUpdater = OnDiskEditionsUpdater(
                    catalogDatabaseListProvider,
                    onDiskEditionsProvider,
                    downloadedEditionsManager,
                    editionPresenter
                )

                // Uses the constructor-supplied ad manager if there is one. Otherwise it creates
                // one from the Application and the appconfig's richieAppId and stores it in the
                // wrapper, so later readers share the same instance.
                val placements = this@Editions.adManagerProvider.get()
                    ?: application?.let { application ->
                        val richieAppId = cfg.richieAppId

                        if (richieAppId == null) {
                            RichieErrorReporting.addBreadcrumb("Editions initialization: richieAppId not found in appconfig, if you have an AdManager instance pass it to the Editions constructor.")
                            subject.onSuccess(false)
                            return@launchWithOuterScope
                        }

                        AdsPrivateApi.createAdManager(application, richieAppId, storageLocation, appdataNetworking).apply {
                            this@Editions.adManagerProvider.set(this)
                            // Slot ads are enabled only on an ad manager created here, not on one
                            // passed in.
                            setUsesSlotAds()
                        }
                    }

                // Null only when no ad manager was supplied and application is null.
                if (placements == null) {
                    RichieErrorReporting.addBreadcrumb("Editions initialization: could not create AdManager instance due to missing Application instance.")
                    subject.onSuccess(false)
                    return@launchWithOuterScope
                }

                val epaperAdPlacementMode = getEpaperAdPlacementMode(cfg.epaperAdPlacementMode)
                // A missing enableCrosswords in the appconfig counts as false.
                configureMaggio(
                    epaperAdPlacementMode,
                    cfg.enableCrosswords ?: false,
                    placements
                )

                val configProvider = IssueDownloaderConfigProvider(this@Editions, cfg)
                // Every download and processing callback is a no-op.
                val eventListener = object : IssueDownloader.EventListener {
                    override fun onDownloadBegan(issueValues: ContentValues) {}

                    override fun onDownloadCancelled(issueValues: ContentValues) {}

                    override fun onDownloadCompleted(issueValues: ContentValues, value: Long) {}

                    override fun onDownloadFailed(issueValues: ContentValues) {}

                    override fun onDownloadResumed(issueValues: ContentValues) {}

                    override fun onDownloadedIssueIsReadyToRead(issueValues: ContentValues) {}

                    override fun onProcessingCompleted(issueValues: ContentValues) {}

                    override fun onProcessingResumed(issueValues: ContentValues) {}

                    override fun onProcessingStopped(issueValues: ContentValues) {}
                }
                val downloadInfoProvider = DownloadInfoProvider(
                    cfg.editionsIssueMetadataUrl,
                    appdataNetworking,
                    tokenProvider,
                    VariantConfigurator.buildPrioritizedSupportedVariantsList(context)
                )

                // A null analytics listener is replaced by DummyListener, so EventSink always has
                // a target.
                val analyticsListener = analyticsListener ?: DummyListener()

                // The pageview-duration flag is true only when the appconfig says true, and null
                // counts as false. The writer set always contains EventSink and adds an HTTP
                // logger only when analyticsConfig is present, for example one writer without it
                // and two with it.
                val eventWriter = AnalyticsEventWriter(
                    cfg.analyticsIncludePageviewDuration == true,
                    buildSet<EventWriter> {
                        add(EventSink(analyticsListener))
                        httpEventLogger(cfg.analyticsConfig)?.let {
                            add(HttpEventLoggerWrapper(it))
                        }
                    }.let {
                        MultiEventWriter(it)
                    }
                )
                // Stored so the background callback can flush this writer's pending events.
                analyticsEventWriter = eventWriter

                // The downloader gets an error handler and Maggio configurator that do nothing.
                // Setting it here fills the wrapper the presenter and manager got in init.
                issueDownloaderProvider.set(
                    IssueDownloader(
                        context,
                        storageLocation,
                        configProvider,
                        eventListener,
                        IssueDownloader.ErrorHandler { _, _ -> },
                        IssueDownloader.MaggioConfigurator { },
                        onDiskEditionsProvider,
                        downloadInfoProvider,
                        eventWriter
                    )
                )
                // Completed before subject, so callers waiting on isInitCompleted are released no
                // later than those waiting on the init result.
                isInitCompleted.onSuccess(Unit)
                subject.onSuccess(true)
            }
        }

        // Starts the appconfig fetch. The coroutine above runs only when the updater calls
        // completion.
        appConfigUpdater.updateAppConfig(completion)
        initSubject = subject
        // doFinally clears initSubject once the result is delivered, so a failed init can be
        // retried. After success, initialize short-circuits instead of calling performInit.
        return subject.doFinally {
            initSubject = null
        }
    }

    /**
     * @param completion The completion handler to call when initialization has finished.
     **/
    fun initialize(completion: (Boolean) -> Unit) {
        // After a successful init the completion runs immediately with true, without another
        // network request.
        if (isInitCompleted.hasValue()) {
            completion(true)
            return
        }
        // Delivers performInit's Boolean, which is false when the appconfig, catalog provider or
        // ad manager is missing.
        this.performInit().subscribeBy { completion(it) }
    }

    /**
     * Updates the [EditionsConfiguration].
     * </br>
     * A warning is logged when the storage location changes, as that only takes effect after
     * restarting the host app.
     *
     * @param configuration Configuration for the editions module.
     * */
    fun setConfiguration(configuration: EditionsConfiguration) {
        // Only warns. storageLocation was fixed at construction and is not updated here.
        if (this.configuration.storageLocation != configuration.storageLocation) {
            Log.warn { "Changing the storage location takes effect after restarting the host app." }
        }
        this.configuration = configuration
    }

    /**
     * Get a list of available editions from the server once initialization has completed.
     * @param completion The completion handler to call when we have finished fetching a list of editions.
     * */
    fun updateFeed(completion: (Boolean) -> Unit) {
        // If init never succeeds, completion is never called. Each call adds its own subscription
        // and starts its own update.
        isInitCompleted.subscribeBy {
            editionUpdater.updateEditions { completion(it) }
        }
    }

    /**
     * Deletes the legacy JSON issue catalogs stored next to the issues file.
     */
    internal suspend fun deleteJsonCatalogs(): Unit? = withOuterScopeContext(CoroutineContexts.fs) {
        // Every exception is swallowed. The result is null when the issues file, its parent or the
        // directory listing is unavailable.
        try {
            DataStorage.issuesJsonFile(context, storageLocation)?.parentFile?.listFiles()
                ?.forEach {
                    // Matches any name ending in issues.json, so prefixed variants are deleted
                    // too.
                    if (it.name.endsWith("issues.json")) {
                        it.delete()
                    }
                }
        } catch (e: Exception) {
            // IGNORED;
        }
    }

    internal fun configureMaggio(mode: EpaperAdPlacementMode, enableCrosswords: Boolean, placements: AdManager) {
        val display = AndroidVersionUtils.display(context)
        // Maggio must be configured first, because getInstance below is used to inject settings
        // into the configured instance.
        Maggio.configureInstance(placements, display!!, context)

        // Preplaced-ads mode is turned on only for DYNAMIC, and every other placement mode turns
        // it off.
        MaggioPrivateApi.injectPreplacedAdsMode(Maggio.getInstance(), mode == EpaperAdPlacementMode.DYNAMIC)
        MaggioPrivateApi.injectEnableCrosswords(Maggio.getInstance(), enableCrosswords)
    }

    /**
     * Configure the [EditionsDatabaseListProvider] used to provide the editions list.
     * Returns null when the appconfig lacks the catalog URL template or organizations,
     * or when no catalog database directory is available.
     **/
    internal fun configureEditionsListProvider(
        cfg: EditionsConfig,
        appdataNetworking: AppdataNetworking,
    ): EditionsDatabaseListProvider? {
        // Returns null when the template or the organizations are missing, and
        // configureEditionsListProvider gives no provider in that case.
        val url = cfg.editionsIssueListUrlTemplate ?: return null
        val orgs = cfg.editionsOrgs ?: return null

        // A missing catalog directory also returns null, which ends init with false.
        val databasePath = DataStorage.catalogDatabaseDir(context, storageLocation)?.absolutePath
            ?: return null
        return EditionsDatabaseListProvider(
            databasePath,
            url.replace(".json", ".sqlite3", ignoreCase = false),
            orgs.toList(),
            appdataNetworking
        )
    }

    /**
     * Returns null when no HTTP analytics configuration is given. Otherwise it builds a logger
     * with its own download queue and a consent provider that always answers null, then calls
     * onCreate and startSession before returning it.
     */
    internal fun httpEventLogger(configuration: HttpAnalyticsConfiguration?): HttpEventLogger? =
        configuration?.let {
            HttpEventLogger(
                it,
                null,
                URLDownloadQueue("Editions event logger queue", context),
                UserAgent.getUserAgent(context.applicationContext as Application),
                HttpEventLogger.PrivacyPolicyConsentProvider { null },
                null
            ).apply {
                onCreate(context)
                startSession()
            }
        }
}

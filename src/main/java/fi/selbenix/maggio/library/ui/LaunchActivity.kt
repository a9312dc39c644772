/*
 * Runs the app's startup in a coroutine on the activity's lifecycle scope. It syncs the app
 * config, builds the config-dependent services into Provider (each only if not yet set), refreshes
 * entitlements, ensures an asset pack and then opens the library activity. After each stage it
 * reports that stage's LaunchCompletedSteps value to MaggioLaunchLogListenerHolder.
 * MaggioStandalone.state goes from WAITING to OK, or to RECOVERABLE_ERROR when a stage throws
 * LaunchException. A failure hides the progress bar and shows the error's code in the connection
 * error text.
 */
package fi.selbenix.maggio.library.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import fi.selbenix.common.interfaces.AnalyticsContextProvider
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.UserAgent
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.LaunchCompletedSteps
import fi.selbenix.maggio.library.LaunchError
import fi.selbenix.maggio.library.MaggioLaunchLogListenerHolder
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.news.NewsSetup
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.analytics.AnalyticsSessionIdCoordinator
import fi.selbenix.maggio.library.analytics.ScreenIdCoordinator
import fi.selbenix.maggio.library.assetpacks.AssetPackDownloader
import fi.selbenix.maggio.library.bookmarks.BookmarksSetup
import fi.selbenix.maggio.library.bookshelflist.ListAPI
import fi.selbenix.maggio.library.bookshelflist.ListAPICache
import fi.selbenix.maggio.library.bookshelflist.ListAPIService
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.editions.EditionsTokenProvider
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.event.LibraryEventLoggersCreator
import fi.selbenix.maggio.library.io.AuthorizationTokenRefresher
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.entitlements.EntitlementsAnalyticsDataStore
import fi.selbenix.maggio.library.entitlements.EntitlementsEndpoint
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.PurchaseInfoProviderImpl
import fi.selbenix.maggio.library.entitlements.UserProfilePurchasedProductsGateway
import fi.selbenix.maggio.library.model.PrivacyPolicyConsentSetupKt
import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesService
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MActivityLaunchBinding
import fi.selbenix.maggio.library.standalone.databinding.MCustomActivityLaunchBinding
import fi.selbenix.maggio.library.util.AdsPrivateApi
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The launcher: runs the launch steps in LaunchCompletedSteps order with the progress bar showing,
 * shows the LaunchError code when a step fails, and opens the library when the app is ready.
 */
class LaunchActivity : AppCompatActivity() {
    /**
     * Carries a LaunchError from any stage to the catch in launch; no other exception type is
     * caught there.
     */
    private class LaunchException(val error: LaunchError) : Exception(error.code)

    private lateinit var connectionError: TextView
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A boolean resource picks the custom or the default launch layout; both supply the same
        // two views that every later step uses.
        if (resources.getBoolean(R.bool.m_custom_launch_screen)) {
            val binding = MCustomActivityLaunchBinding.inflate(layoutInflater)
            setContentView(binding.root)
            connectionError = binding.launchActivityConnectionError
            progressBar = binding.launchActivityProgressBar
        } else {
            val binding = MActivityLaunchBinding.inflate(layoutInflater)
            setContentView(binding.root)
            connectionError = binding.launchActivityConnectionError
            progressBar = binding.launchActivityProgressBar
        }
        // lifecycleScope cancels the run if the activity is destroyed before it finishes.
        lifecycleScope.launch { launch() }
    }

    private suspend fun launch() {
        // Each run starts by resetting the state and the views, so an earlier error message is
        // hidden while this run goes on.
        MaggioStandalone.state = AppState.WAITING
        connectionError.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        try {
            // Without a user profile nothing else can run, so this fails as UNKNOWN before any
            // step is reported.
            val userProfile = Provider.userProfile.get() ?: throw LaunchException(LaunchError.UNKNOWN)
            syncAppConfig(userProfile)
            step(LaunchCompletedSteps.SYNC_APP_CONFIG)
            initApp(userProfile)
            step(LaunchCompletedSteps.INIT_APP)
            // With no entitlements provider (no URL, token gateway or URL factory during initApp),
            // the refresh is skipped but the step is still reported.
            Provider.entitlementsProvider.get()?.forceRefreshEntitlements()
            step(LaunchCompletedSteps.REFRESH_ENTITLEMENTS)
            // No user-token or Firebase source is in the build yet: these steps pass.
            step(LaunchCompletedSteps.GET_USER_TOKEN)
            step(LaunchCompletedSteps.ENSURE_FIREBASE_ID)
            downloadAssetPack(userProfile)
            step(LaunchCompletedSteps.DOWNLOAD_ASSET_PACK)
            // The state turns OK before the final step is reported, so whatever reacts to
            // APP_READY_TO_LAUNCH already finds the app ready.
            MaggioStandalone.state = AppState.OK
            step(LaunchCompletedSteps.APP_READY_TO_LAUNCH)
            openLibrary()
        } catch (e: LaunchException) {
            MaggioStandalone.state = AppState.RECOVERABLE_ERROR
            Log.warn("launch failed: ${e.error}")
            progressBar.visibility = View.GONE
            // Only LaunchException reaches this branch; the LaunchError's code fills the message's
            // placeholder, and the message stays on screen.
            connectionError.text = getString(R.string.m_launch_connection_error, e.error.code)
            connectionError.visibility = View.VISIBLE
        }
    }

    /**
     * Reports the step's value to the listener holder; it does not affect the flow.
     */
    private fun step(step: LaunchCompletedSteps) = MaggioLaunchLogListenerHolder.onStepCompleted(step.value)

    /** A failed sync is an error only when no config was stored before (else the app starts offline). */
    private suspend fun syncAppConfig(userProfile: UserProfile) {
        // A missing updater fails as an app config error at once, before any sync is tried.
        val updater = Provider.appConfigUpdater.get() ?: throw LaunchException(LaunchError.APP_CONFIG)
        val result = updater.syncAppConfig()
        MaggioLaunchLogListenerHolder.onLogChanged("app config: $result")
        // Example: a sync that fails with 503 while a config is stored lets the launch go on
        // offline. The same 503 on a first launch throws APP_CONFIG, and a 404 throws
        // APP_CONFIG_404.
        if (!result.success && userProfile.appConfig == null) {
            throw LaunchException(
                when (result.httpStatusCode) {
                    404 -> LaunchError.APP_CONFIG_404
                    200 -> LaunchError.ASSET_PACK
                    else -> LaunchError.APP_CONFIG
                }
            )
        }
    }

    /** Makes the parts that the app config sets up. */
    private fun initApp(userProfile: UserProfile) {
        // Without a config none of the services below are built, yet launch still goes on to the
        // later steps.
        val config = userProfile.appConfig ?: return
        val entitlementsUrl = config.entitlementsUrl
        val tokenGateway = Provider.tokenGateway.get()
        val urlAsyncFactory = Provider.urlAsyncFactory.get()
        // The isSet check means a later run of initApp keeps the first provider and its logout
        // subscription instead of making another.
        if (entitlementsUrl != null && tokenGateway != null && urlAsyncFactory != null && !Provider.entitlementsProvider.isSet) {
            val entitlementsProvider =
                EntitlementsProvider(
                    EntitlementsEndpoint.create(entitlementsUrl, config.entitlementsMethod),
                    urlAsyncFactory,
                    tokenGateway,
                    UserProfilePurchasedProductsGateway.INSTANCE,
                    Gson(),
                    EntitlementsAnalyticsDataStore(applicationContext, Gson()),
                    allowNetworkUpdate = { true },
                )
            // A 401 with "richie-logout: 1" signs the user out.
            entitlementsProvider.unauthorizedResponseObservable.subscribeBy {
                // The cached entitlements are cleared as well, so none from the old session
                // remain.
                userProfile.clearAuthorization()
                entitlementsProvider.clearEntitlements()
            }.ignoreDisposable()
            Provider.entitlementsProvider.set(entitlementsProvider)
        }
        // The user's privacy consent (the config's policy prompt, or its external CMP) and the
        // paywall's in-app products.
        if (!Provider.privacyPolicyConsent.isSet) {
            // A null result leaves the holder unset, so a later initApp call tries again.
            PrivacyPolicyConsentSetupKt.createPrivacyPolicyConsent(
                config.privacyPolicyConfiguration, config.externalCmpConfig, applicationContext,
                AndroidVersionUtils.legacyPreferences(applicationContext),
            )?.let { Provider.privacyPolicyConsent.set(it) }
        }
        val iapProducts = config.paywallConfiguration?.iapProducts
        // Purchase info needs the paywall's product list; with none, the provider stays unset.
        if (iapProducts != null && !Provider.purchaseInfoProvider.isSet) {
            Provider.purchaseInfoProvider.set(PurchaseInfoProviderImpl(UserProfilePurchasedProductsGateway.INSTANCE, iapProducts))
        }
        // Page bookmarks sync against the config's bookmarks endpoint (without one the holder is empty);
        // set up once the e-paper SDK has configured the reader, which takes them as its bookmarks gateway.
        val configureBookmarks = { (Provider.nativeRequestQueue.get() as? AppdataNetworking)?.let { networking ->
            BookmarksSetup.configureBookmarks(
                applicationContext, userProfile,
                Provider.entitlementsProvider.get()?.let { AuthorizationTokenRefresher(it, userProfile) }, networking,
            )
        } }
        // Saved articles: the config's list service, its "saved_articles" list, as the signed-in user (empty without one).
        val lists = config.bookshelfListConfig
        val listQueue = Provider.nativeRequestQueue.get()
        // The holder is set even when the config has no saved_articles list, to an empty Optional,
        // so the isSet check skips this on later calls either way. ListAPI gets the token through
        // a lambda, so the token is read when ListAPI calls it, not now.
        if (!Provider.savedArticlesService.isSet && listQueue != null) Provider.savedArticlesService.set(Optional(lists?.listIds?.get("saved_articles")?.let { id ->
            SavedArticlesService(ListAPIService(id, ListAPI(lists.baseUrl, Gson()) { userProfile.distfreeToken }, ListAPICache(File(filesDir, "saved_articles.json")), URLSingleFactory.make(listQueue)))
        }))
        // The e-paper shelf: the editions SDK over the config's catalogs, its feed updated once it is up.
        val appdataNetworking = Provider.nativeRequestQueue.get() as? AppdataNetworking
        val entitlements = Provider.entitlementsProvider.get()
        // Editions need the appdata networking and an entitlements provider, which this method may
        // have set above. Without either, bookmarks are set up right away.
        if (appdataNetworking != null && entitlements != null && !Provider.editionsStandalone.isSet) {
            val adManager = AdsPrivateApi.createAdManager(application, packageName, userProfile.storageLocation, appdataNetworking)
            // Only the first ad manager goes into the holder, while the editions instance gets the
            // one just made.
            if (!Provider.adManager.isSet) Provider.adManager.set(adManager)
            val editions = EditionsStandalone(packageName, EditionsTokenProvider(entitlements), application, adManager, 0f, appdataNetworking, userProfile)
            Provider.editionsStandalone.set(editions)
            // GlobalScope ties this coroutine to no activity, so it goes on after finish. The
            // finally block sets up bookmarks even when initialize returns false or throws.
            GlobalScope.launch(Dispatchers.Main.immediate) { try { if (editions.initialize()) editions.updateFeed() } finally { configureBookmarks() } }
        } else configureBookmarks()
        // Analytics: the config's HTTP event logger and the resource-listed loggers, once a process.
        val queue = Provider.nativeRequestQueue.get()
        if (!LibraryAnalytics.isEventLoggingConfigured && queue != null) {
            // Consent is passed as a lambda, so the loggers read the consent holder when they call
            // it, including a value set after this call.
            val consent = { Provider.privacyPolicyConsent.get() }
            val loggers = LibraryEventLoggersCreator.createLoggers(
                applicationContext, null, config.analyticsConfiguration, queue, UserAgent.getUserAgent(application), consent,
            ) { Provider.analyticsContextProvider.set(it as AnalyticsContextProvider) }
            LibraryAnalytics.configure(loggers, AnalyticsSessionIdCoordinator(), ScreenIdCoordinator())
            if (!Provider.activityLoggersCreator.isSet) {
                Provider.activityLoggersCreator.set(
                    LibraryEventLoggersCreator.createActivityLoggersCreator(applicationContext, config.analyticsConfiguration, consent),
                )
            }
        }
        // News setup runs on every call to initApp, unlike the guarded setups above.
        NewsSetup.configure(applicationContext, userProfile)
    }

    /** The sync downloads the pack of a changed config; an unchanged (304) one is loaded here. */
    private suspend fun downloadAssetPack(userProfile: UserProfile) {
        // A pack already held returns at once; otherwise the callback-based downloader is bridged
        // into this suspend function.
        if (AssetPackHolder.assetPack != null) return
        // The coroutine resumes with the downloader's boolean. If the callback never fires the
        // launch never finishes, and a second resume throws IllegalStateException.
        val success = suspendCoroutine { continuation ->
            AssetPackDownloader().downloadAssetPack(this, userProfile.appConfig?.assetPackManifestUrl) { continuation.resume(it) }
        }
        if (!success) throw LaunchException(LaunchError.ASSET_PACK)
    }

    /** Opens the library screen where the build holds it; until then the launch screen says ready. */
    private fun openLibrary() {
        progressBar.visibility = View.GONE
        // The library gets what the app was opened with: a link's action and data, a notification's extras.
        val library = Intent(intent).setClassName(this, "fi.selbenix.maggio.library.ui.LibraryActivity")
        // Resolving the activity first avoids ActivityNotFoundException in a build without
        // LibraryActivity. finish runs only when the library starts, so otherwise the launch
        // screen stays open.
        if (packageManager.resolveActivity(library, 0) != null) {
            startActivity(library)
            finish()
        } else {
            connectionError.text = getString(R.string.m_launch_ready)
            connectionError.visibility = View.VISIBLE
        }
    }
}

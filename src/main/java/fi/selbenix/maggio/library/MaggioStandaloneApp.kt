package fi.selbenix.maggio.library

import android.app.Application
import android.net.Uri
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.UserAgent
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.common.richiefetch.Fetch
import fi.selbenix.maggio.library.assetpacks.AssetPackDownloader
import fi.selbenix.maggio.library.entitlements.DistFreeTokenGateway
import fi.selbenix.maggio.library.entitlements.UserProfilePurchasedProductsGateway
import fi.selbenix.maggio.library.io.AppConfigUpdate
import fi.selbenix.maggio.library.login.LoginStateProvider
import fi.selbenix.maggio.library.model.AppDebugInfoProvider
import fi.selbenix.maggio.library.model.AppDebugInfoProviderHolder
import fi.selbenix.maggio.library.model.TabGroupConfigProvider
import fi.selbenix.maggio.library.service.AppConfigUpdater
import fi.selbenix.maggio.library.util.ForegroundToastPoster
import java.io.File

/**
 * The Application: makes the parts that do not wait for the app config (networking, the user
 * profile, the config updater, the token gateways) and publishes them in [Provider]. The launch
 * steps of LaunchActivity do the rest.
 */
class MaggioStandaloneApp : Application() {
    override fun onCreate() {
        super.onCreate()
        val appId = packageName
        UrlProvider.configure(this, appId)
        val userProfile = UserProfile.newInstance(this) ?: throw IllegalStateException("could not create user profile")
        Provider.userProfile.set(userProfile)
        // Crash reporting, push setup, log level and locale (LocaleContextHolder), once a process.
        AppSetup(this)

        val networking = AppdataNetworkingImpl(this)
        Provider.nativeRequestQueue.set(networking)
        // Push registrations are posted through the same queue.
        fi.selbenix.maggio.library.notifications.NotificationRequestHandler.configure(networking)
        // The channel that push notifications are shown on (channels exist from API 26).
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            fi.selbenix.maggio.library.notifications.configureNotificationChannel(
                this, getString(fi.selbenix.maggio.library.standalone.R.string.default_notification_channel_id), applicationInfo.loadLabel(packageManager).toString(), false,
            )
        }
        Provider.urlAsyncFactory.set(UrlAsyncFactory(networking))
        Provider.fetch.set(Fetch(File(filesDir, "fetch"), File(cacheDir, "fetch"), networking))

        AppConfigUpdate.INSTANCE.configure(this, AssetPackDownloader())
        // The distribution service endpoint is the app-config URL without its query, read from the
        // server setting here (UrlProvider.appconfigUrl keeps the first value it was read with).
        val serviceEndpoint = Uri.parse(System.getProperty("fi.selbenix.server.url", "https://appdata.publisher.example"))
            .buildUpon().appendPath("config").appendPath("v1").build().toString()
        Provider.appConfigUpdater.set(AppConfigUpdater(this, appId, userProfile, AppConfigUpdate.INSTANCE, networking, serviceEndpoint))

        Provider.tokenGateway.set(DistFreeTokenGateway(userProfile))
        UserProfilePurchasedProductsGateway.INSTANCE.configure(userProfile)
        Provider.loginStateProvider.set(LoginStateProvider())
        val lifecycle = ApplicationLifecycle(object : ApplicationLifecycle.Callbacks {
            override fun onAppToForeground() {}
            override fun onAppToBackground() {}
        })
        Provider.toastPoster.set(ForegroundToastPoster(this, lifecycle))
        Provider.tabGroupConfigProvider.set(TabGroupConfigProvider(userProfile))
        AppDebugInfoProviderHolder.appDebugInfoProvider = AppDebugInfoProvider({ this }, UserAgent.getUserAgent(this), null)
    }
}

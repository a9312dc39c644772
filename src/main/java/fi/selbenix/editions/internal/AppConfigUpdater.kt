/*
 * Fetches the app config for one app id through AppconfigDownload, which receives the given store,
 * preferences, queue and network state, and reports a yes/no result to a callback.
 */
package fi.selbenix.editions.internal

import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.common.appconfig.AppconfigDownload
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.appconfig.SdkConfig
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider

internal class AppConfigUpdater<T : SdkConfig>(
    context: Context,
    appId: String,
    downloadFactory: UrlDownloadFactory,
    downloadQueue: IUrlDownloadQueue,
    appconfigStore: AppconfigStore<T>,
    preferences: SharedPreferences,
    networkStateProvider: NetworkStateProvider,
) {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so UrlProvider is
     * configured before appconfigUrl is read below.
     */
    init {
        UrlProvider.configure(context, appId)
    }

    private val appconfigDownload = AppconfigDownload(
        UrlProvider.appconfigUrl,
        downloadFactory,
        downloadQueue,
        appconfigStore,
        preferences,
        networkStateProvider,
    )

    fun updateAppConfig(callback: (Boolean) -> Unit) {
        // Every result except FAILED yields true.
        appconfigDownload.download { result ->
            callback.invoke(result != EtagDownload.Result.FAILED)
        }
    }
}

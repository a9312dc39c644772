/*
 * Holds one process-wide Editions instance, built by the first call to either create overload.
 * Later calls log a warning and return without replacing it, so their arguments, configuration
 * included, have no effect. The setter is internal, so code outside the module can only fill
 * instance through create.
 */
package fi.selbenix.editions

import android.app.Application
import android.content.Context
import fi.selbenix.ads.AdManager
import fi.selbenix.common.Log
import fi.selbenix.common.shared.TokenProvider

object EditionsHolder {

    var instance: Editions? = null
        internal set

    fun create(
        appId: String,
        tokenProvider: TokenProvider,
        listener: AnalyticsListener?,
        application: Application,
        configuration: EditionsConfiguration = EditionsConfiguration()
    ) {
        // An existing instance wins even when the new arguments differ; nothing is rebuilt or
        // merged.
        instance?.let {
            Log.warn { "Editions has already been initialized." }
            return
        }
        instance = Editions(
            appId = appId,
            tokenProvider = tokenProvider,
            analyticsListener = listener,
            application = application,
            configuration = configuration
        )
    }

    /**
     * Same first-call-wins rule, but builds Editions from a Context and a caller-supplied
     * AdManager.
     */
    fun create(
        appId: String,
        tokenProvider: TokenProvider,
        listener: AnalyticsListener?,
        context: Context,
        adManager: AdManager,
        configuration: EditionsConfiguration = EditionsConfiguration()
    ) {
        instance?.let {
            Log.warn { "Editions has already been initialized." }
            return
        }
        instance = Editions(
            appId = appId,
            tokenProvider = tokenProvider,
            analyticsListener = listener,
            context = context,
            adManager = adManager,
            configuration = configuration
        )
    }
}

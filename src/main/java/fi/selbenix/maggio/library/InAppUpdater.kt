package fi.selbenix.maggio.library

import android.app.Activity
import android.view.View
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.io.model.InAppUpdateConfig
import fi.selbenix.maggio.library.util.LocaleContext

/**
 * Stand-in for the Play Store in-app update service (which cannot be reached here): it asks no
 * store and never finds an update, so the screen carries on as with no update available.
 */
class InAppUpdater(
    private val activity: Activity,
    private val config: InAppUpdateConfig,
    private val container: View,
    private val localeContext: LocaleContext,
) {
    fun checkForUpdates() {
        if (config.isEnabled) Log.debug("in-app update: no update service, no update available")
    }

    fun onDestroy() {}
}

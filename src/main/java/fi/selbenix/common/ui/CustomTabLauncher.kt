/*
 * Opens a URL in a Custom Tab that shows the page title and uses the app's toolbar colors. The
 * primary color's alpha byte is forced to 0xFF so the toolbar is opaque.
 */
package fi.selbenix.common.ui

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.R
import java.net.URL

public object CustomTabLauncher {
    public fun openWebView(activity: Activity, url: URL) {
        val builder = CustomTabsIntent.Builder()
        // overrides to support android theming policy
        builder.setToolbarColor(activity.resources.getColor(R.color.richieCommonCustomTabToolbarColor) or (0xFF shl 24))
        builder.setSecondaryToolbarColor(activity.resources.getColor(R.color.richieCommonCustomTabSecondaryToolbarColor))
        builder.setShowTitle(true)
        val intent = builder.build()

        val contentUri = Uri.parse(url.toString())

        // If launching throws for any reason, the URL goes to CommonIntentLauncher.openUrl
        // instead.
        try {
            intent.intent.data = contentUri
            ContextCompat.startActivity(activity, intent.intent, intent.startAnimationBundle)
        } catch (e: Exception) {
            // Fall back to opening the url without a custom tab.
            CommonIntentLauncher.openUrl(url.toString(), activity)
        }
    }
}

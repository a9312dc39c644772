/*
 * Opens URLs in a Custom Tab from the default browser, with an external browser as the other
 * route. openUrl first passes the URL through an optional analytics decorator. It then reuses an
 * existing Custom Tabs session, or it binds the service and keeps the URI, fallback flag and
 * context until the connection callback opens the URI and clears them. Failures move between the
 * Custom Tab and external-browser paths. Passing allowFallbackToExternalBrowser as false on the
 * way back into openUrl keeps those paths from calling each other endlessly. All state lives in
 * this singleton, so one session is shared by all callers.
 */
package fi.selbenix.common

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.content.ContextCompat

import fi.selbenix.common.analytics.UrlAnalyticsDecoratorHolder


@Suppress("deprecation")
object CommonIntentLauncher {

    @JvmStatic
    @JvmOverloads
    fun openUrl(url: String, context: Context, allowFallbackToExternalBrowser: Boolean = true) {
        // If no decorator is registered, or it returns null, the URL is used unchanged.
        val decoratedUrl = UrlAnalyticsDecoratorHolder.decorator()?.decorateUrl(url) ?: url
        val uri = Uri.parse(decoratedUrl)

        // A session from an earlier connection is reused until onServiceDisconnected clears it.
        this.session?.let {
            openUrlWithSession(it, context, uri, allowFallbackToExternalBrowser)
        } ?: run {
            bindCustomTabServiceAndOpenUrl(context, uri, allowFallbackToExternalBrowser)
        }
    }

    /**
     * Any Throwable from startActivity, such as a missing activity, is logged as a warning instead
     * of propagating.
     */
    @JvmStatic
    fun launchIntent(intent: Intent, context: Context) {
        try {
            context.startActivity(intent)
        }
        catch(t: Throwable) {
            Log.warn(t)
        }
    }

    @JvmStatic
    fun openUrlInExternalBrowser(url: String, context: Context) {
        val finalUrl = UrlAnalyticsDecoratorHolder.decorator()?.decorateUrl(url) ?: url
        // The undecorated url is passed along so that a Custom Tab fallback through openUrl
        // decorates it once, not twice.
        openUrlInExternalBrowser(url, Uri.parse(finalUrl), context)
    }

    private fun openUrlInExternalBrowser(url: String, uri: Uri, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val packageManager = context.packageManager
        // Finds the default handler of a bare https link and pins the intent to that package, so
        // the URL goes to the default browser rather than another app claiming the link.
        val defaultBrowserResolveInfo: ResolveInfo? = packageManager.resolveActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://")),
            PackageManager.MATCH_DEFAULT_ONLY)
        val resolvedDefaultBrowserPackageName: String? = defaultBrowserResolveInfo?.activityInfo?.packageName
        if (resolvedDefaultBrowserPackageName != null) {
            intent.setPackage(resolvedDefaultBrowserPackageName)
        }
        try {
            // Try with default browser
            Log.debug { "Trying with default browser" }
            context.startActivity(intent)
        }
        catch(e: ActivityNotFoundException) {
            // Try a more general approach
            intent.setPackage(null)
            Log.debug { "Fallback to default handler" }
            // When the pinned browser cannot take the intent, the default handler for this exact
            // URI is checked; if it is this app, launching would come back here, so a Custom Tab
            // is tried with external fallback disabled.
            val resolveInfo = packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, uri), PackageManager.MATCH_DEFAULT_ONLY)
            val resolvedActivityPackageName = resolveInfo?.activityInfo?.packageName
            if (resolvedActivityPackageName == context.packageName) {
                // The current app would handle this url, open with custom tab instead to avoid
                // causing an infinite loop :-)
                Log.debug { "The URL would be opened by this app, trying custom tab instead" }
                openUrl(url, context, allowFallbackToExternalBrowser = false)
            }
            else {
                Log.warn { "No handler found for intent, uri: $uri" }
            }
        }
        catch(e: Exception) {
            // Any other failure also goes to a Custom Tab, with fallback disabled so a Custom Tab
            // failure does not return here.
            Log.debug { "Fallback to custom tab" }
            openUrl(url, context, allowFallbackToExternalBrowser = false)
        }
    }

    // -------------------------------------------------------------------------

    private var customTabsTintColor: Int = 0
    private var session: CustomTabsSession? = null
    /**
     * Together with pendingAllowFallback and context, holds the request made while the service
     * binds; only one is kept, so a second bind before the connection arrives replaces it.
     */
    private var pendingUrl: Uri? = null
    private var pendingAllowFallback: Boolean = true
    private var context: Context? = null

    private val connection = object : CustomTabsServiceConnection() {
        override fun onCustomTabsServiceConnected(componentName: ComponentName,
                                                  customTabsClient: CustomTabsClient) {

            // Warms up the browser process before the session is created.
            customTabsClient.warmup(0L)

            val session: CustomTabsSession? = customTabsClient.newSession(object : CustomTabsCallback() {})
            // Without a session, nothing is opened and the pending values stay as they are.
            if (session == null) {
                return
            }
            CommonIntentLauncher.session = session

            // Go through the URL launching as if we were already in a session.
            val uri = pendingUrl
            // Opens the stored URI only if both it and the context are still set, then clears them
            // so a later connection does not open it again.
            context?.let { context -> if (null != uri) { openUrlWithSession(session, context, uri, pendingAllowFallback) } }
            CommonIntentLauncher.pendingUrl = null
            CommonIntentLauncher.context = null
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            session = null
        }
    }

    /**
     * Only the default handler of a bare http VIEW intent is a candidate, so the list below holds
     * at most one package. That package is used only if it also offers the Custom Tabs service.
     */
    private fun bindCustomTabServiceAndOpenUrl(context: Context, uri: Uri, allowFallbackToExternalBrowser: Boolean) {
        var defaultCustomTabsSupportingPackage: String? = null
        val packageManager = context.packageManager
        val activitiesCapableOfViewingWebPages: MutableList<String> = ArrayList()
        // Get default VIEW intent handler.
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
        val defaultViewHandlerInfo = packageManager.resolveActivity(activityIntent, 0)
        val defaultViewHandlerPackageName = defaultViewHandlerInfo?.activityInfo?.packageName

        // Use the default VIEW handler as the only candidate.
        if (defaultViewHandlerPackageName != null) {
            // The list is still empty here, so the capacity is 1 and it receives exactly one
            // package.
            val packagesSupportingCustomTabs: MutableList<String> = ArrayList(activitiesCapableOfViewingWebPages.size + 1)
            packagesSupportingCustomTabs.add(defaultViewHandlerPackageName)
            activitiesCapableOfViewingWebPages.addAll(packagesSupportingCustomTabs)
        }

        // Check for a service binding target.
        val serviceIntent = Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
        for (packageName in activitiesCapableOfViewingWebPages) {
            serviceIntent.setPackage(packageName)
            val resolveInfo = packageManager.resolveService(serviceIntent, 0)
            if (resolveInfo != null) {
                defaultCustomTabsSupportingPackage = packageName
                break
            }
        }

        // With no supporting package, the URL goes straight to the external browser if the caller
        // allows it.
        if (defaultCustomTabsSupportingPackage == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                android.util.Log.w("CustomTabsClient",
                    "Unable to find any Custom Tabs packages, you may need to add a <queries>" +
                    " element to your manifest. See the docs for" +
                    " CustomTabsClient#getPackageName.")
            }
            Log.warn { "Custom tabs are not available" }
            openUrlInExternalBrowserIfAllowed(uri, context, allowFallbackToExternalBrowser)
        }
        else {
            this.pendingUrl = uri
            this.pendingAllowFallback = allowFallbackToExternalBrowser
            this.context = context
            // Opening continues asynchronously in onCustomTabsServiceConnected, which reads the
            // three fields set above.
            CustomTabsClient.bindCustomTabsService(context, defaultCustomTabsSupportingPackage, connection)
        }
    }

    private fun openUrlInExternalBrowserIfAllowed(uri: Uri, context: Context, allowFallbackToExternalBrowser: Boolean) {
        // The flag is false when the call came from the external-browser path, which would
        // otherwise be re-entered.
        if (allowFallbackToExternalBrowser) openUrlInExternalBrowser(uri.toString(), uri, context)
        else Log.warn { "Not allowing fallback to external browser as that would cause an infinite loop" }
    }

    private fun openUrlWithSession(session: CustomTabsSession,
                                   context: Context,
                                   uri: Uri,
                                   allowFallbackToExternalBrowser: Boolean) {
        val builder = CustomTabsIntent.Builder(session)
        // Zero means no tint; otherwise the alpha byte is forced to FF, so e.g. 0x3366CC becomes
        // the opaque 0xFF3366CC.
        customTabsTintColor.let { if (0 != it) builder.setToolbarColor(it or 0xFF000000.toInt()) }

        val customTabsIntent = builder.build()

        try {
            customTabsIntent.apply {
                intent.setData(uri)
                ContextCompat.startActivity(context, intent, startAnimationBundle)
            }
        }
        catch (e: Exception) {
            // Any launch failure goes to the external browser, but only if the caller allowed it.
            openUrlInExternalBrowserIfAllowed(uri, context, allowFallbackToExternalBrowser)
        }
    }

    /**
     * Sets the toolbar tint for later Custom Tabs; 0 leaves the toolbar untinted.
     */
    fun configureCommonIntentLauncher(customTabsTintColor: Int) {
        this.customTabsTintColor = customTabsTintColor
    }
}

/*
 * Builds a plain-text block of "name: value" lines that describes the app, device, user and time.
 * Construction reads the display, the push instance token and the package info once. Callers set
 * userToken, signedIn and accessLevelAnalytics, and these are read again on every appInfo() call.
 * appInfo() passes one string through a fixed sequence of inject steps, each appending lines, so
 * the output order follows that sequence. Global attributes are parsed from preferences once, on
 * first use.
 */
package fi.selbenix.maggio.library.model

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.view.Display
import fi.selbenix.common.Log
import fi.selbenix.common.Orientation
import fi.selbenix.common.analytics.AnalyticsUtils
import fi.selbenix.common.utils.applicationInfo
import fi.selbenix.common.utils.display
import fi.selbenix.common.utils.legacyPreferences
import fi.selbenix.common.utils.packageInfo
import fi.selbenix.maggio.library.paywall.AccessLevelAnalytics
import fi.selbenix.maggio.library.util.DiskUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * Provides application and debugging information
 */
class AppDebugInfoProvider(
    private val contextProvider: () -> Context,
    private val userAgent: String,
    private val appSetIdentifier: String?,
) {

    /**
     * The time zone is set to UTC in init, and the literal '000' pads milliseconds to six
     * fractional digits, so 123 ms prints as .123000.
     */
    private val timestampFormatDefault = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'", Locale.US)
    /**
     * No time zone is set here, so this format keeps the device default and appends its offset.
     */
    private val timestampFormatRFC3339 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US)

    /**
     * version of the app
     */
    var versionNumber = "unknown"

    /**
     * name of the app
     */
    var appName = "unknown"

    /**
     * id of the app
     */
    var applicationId = "unknown"

    /**
     * token reported as the device identifier
     */
    var userToken: String = ""

    /**
     * whether user is signed in or not
     */
    var signedIn: Boolean = false

    // Null when no global attributes are stored or they can't be parsed
    val globalAttributes: Map<String, Any>? by lazy {
        // Any exception from reading preferences or parsing JSON lands in the empty catch and
        // yields null.
        try {
            val attrString = contextProvider().legacyPreferences().getString("global_attributes", null)
            val globalAttributes = LinkedHashMap<String, Any>()

            if (attrString != null) {
                JSONObject(attrString).let { globalAttributesJson ->
                    globalAttributesJson.keys().forEach {
                        // Values keep whatever type JSONObject returns and are printed later
                        // through string templates.
                        globalAttributes[it] = globalAttributesJson[it]
                    }
                }
                return@lazy globalAttributes
            }
        } catch (e: Exception) {
        }
        // Because of lazy, this null or the map is cached for the life of the instance, so later
        // preference changes are not seen.
        return@lazy null
    }

    val display: Display

    val firebaseInstanceId: String

    var accessLevelAnalytics: AccessLevelAnalytics? = null

    /**
     * Property initializers run before init in declaration order, so both date formats already
     * exist when the time zone is set below.
     */
    init {
        val context = contextProvider()
        display = context.display()
        firebaseInstanceId =
            context.legacyPreferences().getString("push_instance_token", "unknown") ?: "unknown"
        try {
            // A null versionName keeps the default. If NameNotFoundException is thrown,
            // applicationId is never assigned and stays "unknown".
            context.packageManager?.also {
                versionNumber = context.packageInfo().versionName ?: versionNumber
                appName = it.getApplicationLabel(context.applicationInfo()).toString()
            }
            applicationId = context.packageName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.error("unable to get app info for analytics")
        }
        timestampFormatDefault.timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * The context is fetched from the provider on each access and is not cached.
     */
    private val context: Context
        get() = contextProvider()

    /* Appends a "name: value" line to the attributes */
    private fun addAttribute(existingAttributes: String, name: String, value: Any) =
        "${existingAttributes}${name}: ${value}\n"

    private fun injectAppInfo(existingAttributes: String): String {
        var attributes = existingAttributes
        attributes = addAttribute(attributes, "AppName", appName)

        attributes = addAttribute(attributes, "Version", versionNumber)

        attributes = addAttribute(attributes, "BundleID", applicationId)

        attributes = addAttribute(attributes, "UserAgent", userAgent)

        return attributes
    }

    private fun injectAppSetInfo(existingAttributes: String): String =
        appSetIdentifier?.let {
            addAttribute(existingAttributes, "AppSetIdentifier", it)
        } ?: existingAttributes

    private fun injectDeviceInfo(existingAttributes: String): String {
        var attributes = existingAttributes
        // Uses system display metrics, giving for example "1080x2400".
        val resolution = "${Resources.getSystem().displayMetrics.widthPixels}x" +
            Resources.getSystem().displayMetrics.heightPixels
        attributes = addAttribute(attributes, "SCREEN_RESOLUTION", resolution)

        attributes = addAttribute(attributes, "DISK_TOTAL_MB", DiskUtils.totalSpace())

        attributes = addAttribute(attributes, "DISK_FREE_MB", DiskUtils.freeSpace())

        attributes = addAttribute(attributes, "DISK_USED_MB", DiskUtils.usedSpace())

        return attributes
    }

    private fun injectExternalAttributes(existingAttributes: String): String {
        var attributes = existingAttributes
        attributes = addAttribute(attributes, "RichieDeviceIdentifier", userToken)

        val publisherUserId = context.legacyPreferences()
            .getString("fi.selbenix.maggio.library.UserProfile.externalUserId", null)
        // The PublisherExternalUserId line appears only when an external user id is stored.
        if (publisherUserId != null) {
            attributes = addAttribute(attributes, "PublisherExternalUserId", publisherUserId)
        }

        // Without access-level analytics the AccessLevel line is left out and the step ends here.
        val accessLevel = accessLevelAnalytics ?: return attributes
        attributes = addAttribute(
            attributes,
            "AccessLevel",
            accessLevel.accessLevel().analyticsValue
        )

        return attributes
    }

    private fun injectGlobalAttributes(existingAttributes: String): String {
        var attributes = existingAttributes
        // The lines follow the map's insertion order, which is the order in which
        // JSONObject.keys() returned the keys.
        globalAttributes?.let {
            for (entry in it) {
                attributes = addAttribute(attributes, entry.key, entry.value)
            }
        }

        return attributes
    }

    private fun injectOrientation(existingAttributes: String): String {
        // Orientation comes from the display captured at construction.
        val orientation: Orientation = AnalyticsUtils.getOrientationFromResolution(display)
        val orientationString: String = AnalyticsUtils.getAnalyticsOrientation(orientation)

        return addAttribute(existingAttributes, "Orientation", orientationString)
    }

    private fun injectSignedInStatus(existingAttributes: String): String {
        return addAttribute(existingAttributes, "UserIsSignedIn", signedIn)
    }

    private fun injectSystemInfo(existingAttributes: String): String {
        var attributes = existingAttributes
        attributes = addAttribute(attributes, "OSVersion", Build.VERSION.RELEASE)

        // Written as the literal text "true".
        attributes = addAttribute(attributes, "IsAndroid", true)

        attributes = addAttribute(attributes, "FirebaseInstanceId", firebaseInstanceId)

        return attributes
    }

    private fun injectTimestamp(existingAttributes: String): String {
        val date = Date()
        var attributes = existingAttributes

        attributes = addAttribute(attributes, "Timestamp", timestampFormatDefault.format(date))

        attributes = addAttribute(attributes, "TimestampLocalTZ", timestampFormatRFC3339.format(date))

        return attributes
    }

    /**
     * The order of sections is app set, global attributes, orientation, timestamps, system,
     * signed-in status, external attributes, app and device. Each call reads the current time,
     * disk figures and mutable fields again.
     */
    fun appInfo(): String {
        var appInfoString = ""
        appInfoString = injectAppSetInfo(appInfoString)
        appInfoString = injectGlobalAttributes(appInfoString)
        appInfoString = injectOrientation(appInfoString)
        appInfoString = injectTimestamp(appInfoString)
        appInfoString = injectSystemInfo(appInfoString)
        appInfoString = injectSignedInStatus(appInfoString)
        appInfoString = injectExternalAttributes(appInfoString)
        appInfoString = injectAppInfo(appInfoString)
        appInfoString = injectDeviceInfo(appInfoString)
        return appInfoString
    }
}

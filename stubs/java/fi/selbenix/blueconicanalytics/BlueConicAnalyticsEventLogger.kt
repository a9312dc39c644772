// Stand-in for the BlueConic analytics wrapper (the vendor SDK is not served here): it takes the
// app's analytics session changes and events and writes them to the log; nothing is sent.
package fi.selbenix.blueconicanalytics

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import org.json.JSONObject

class BlueConicAnalyticsEventLogger private constructor(private val settings: Map<String, Any>?) : LibraryEventLogger {
    private val externalAttributes = mutableMapOf<String, Any>()
    private var globalAttributes: JSONObject? = null

    override fun onCreate(context: Context) = Log.debug("BlueConic: created with $settings")
    override fun setGlobalAttributes(globalAttributes: JSONObject?) { this.globalAttributes = globalAttributes }
    override fun addExternalAttributes(externalAttributes: MutableMap<String, Any>) { this.externalAttributes.putAll(externalAttributes) }
    override fun removeExternalAttribute(externalAttribute: String) { externalAttributes.remove(externalAttribute) }
    override fun setSignedIn(isSignedIn: Boolean) = Log.debug("BlueConic: signed in $isSignedIn")
    override fun startSession() = Log.debug("BlueConic: session start")
    override fun resumeSession() = Log.debug("BlueConic: session resume")
    override fun endSession() = Log.debug("BlueConic: session end")
    override fun onEvent(event: Event) =
        Log.debug("BlueConic: ${event.name} ${event.attributes} $externalAttributes $globalAttributes")

    companion object {
        /** The logger with the "blueconic" settings of the analytics configuration's "external" map. */
        fun create(activity: Context, configuration: HttpAnalyticsConfiguration?, consent: PrivacyPolicyConsentInterface?): BlueConicAnalyticsEventLogger =
            BlueConicAnalyticsEventLogger(configuration?.external?.get("blueconic"))
    }
}

// Stand-in for the Parse.ly analytics wrapper (the vendor SDK is not served here): it takes the
// app's analytics session changes and events and writes them to the log; nothing is sent.
package fi.selbenix.parsely

import android.content.Context
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration

import org.json.JSONObject

class ParselyEventLogger private constructor(private val settings: Map<String, Any>?) : LibraryEventLogger {
    private val externalAttributes = mutableMapOf<String, Any>()
    private var globalAttributes: JSONObject? = null

    override fun onCreate(context: Context) = Log.debug("Parse.ly: created with $settings")
    override fun setGlobalAttributes(globalAttributes: JSONObject?) { this.globalAttributes = globalAttributes }
    override fun addExternalAttributes(externalAttributes: MutableMap<String, Any>) { this.externalAttributes.putAll(externalAttributes) }
    override fun removeExternalAttribute(externalAttribute: String) { externalAttributes.remove(externalAttribute) }
    override fun setSignedIn(isSignedIn: Boolean) = Log.debug("Parse.ly: signed in $isSignedIn")
    override fun startSession() = Log.debug("Parse.ly: session start")
    override fun resumeSession() = Log.debug("Parse.ly: session resume")
    override fun endSession() = Log.debug("Parse.ly: session end")
    override fun onEvent(event: Event) =
        Log.debug("Parse.ly: ${event.name} ${event.attributes} $externalAttributes $globalAttributes")

    companion object {
        /** The logger with the "parsely" settings of the analytics configuration's "external" map. */
        fun create(context: Context, configuration: HttpAnalyticsConfiguration?): ParselyEventLogger =
            ParselyEventLogger(configuration?.external?.get("parsely"))
    }
}

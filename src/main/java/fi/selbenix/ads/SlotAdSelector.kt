/*
 * Runs an ad-selection script in an embedded JavaScript engine. The constructor gives the script
 * the global parameter store as "window", evaluates the script, and keeps adSelector.getInstance()
 * in the script variable "as". Each public method builds a short JavaScript call on "as" with
 * escaped string arguments and evaluates it, and object results come back as JSON text. Exceptions
 * are logged and leave the result null. Without an engine, calls do nothing and the getters return
 * null.
 */
package fi.selbenix.ads

import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.ReadWriteKeyValueStore
import fi.selbenix.common.javascript.JavaScriptEngine

internal class SlotAdSelector(adSelectorJavascript: String, globalParameters: ReadWriteKeyValueStore) : ISlotAdSelector {

    /**
     * Null when construction failed or after release(); every use goes through ?. so later calls
     * do nothing.
     */
    private var jsEngine: JavaScriptEngine?

    init {
        // If the engine constructor throws an Error, jsEngine stays null, so the setup steps below
        // are skipped instead of failing construction.
        jsEngine = try {
            JavaScriptEngine()
        }
        catch(error: Error) {
            Log.error("Could not create JavaScript engine. Slot ads are effectively disabled.")
            Log.error(error)
            null
        }
        // The bridge is registered before the script runs so code executing at load time can
        // already reach it, and the instance line runs last because it needs adSelector defined by
        // the script.
        jsEngine?.set("window", AdSelectorJavaInterface::class.java, AdSelectorJavaInterfaceImpl(globalParameters))
        jsEngine?.evaluate(adSelectorJavascript)
        jsEngine?.evaluate("var as = adSelector.getInstance()")
    }

    /**
     * Methods exposed to the script as "window"; the object registered in init is built from
     * globalParameters.
     */
    interface AdSelectorJavaInterface {
        fun richieGlobalParams(key: String): String?
        fun setRichieGlobalParams(key: String, value:String, flags: Int)
    }

    override fun enableAd(identifier: String) {
        Log.debug { "Enabling ad: $identifier" }
        try {
            jsEngine?.evaluate("as.enableAd(\"${escapeForJavaScript(identifier)}\")")
        }
        catch(error: Exception) {
            Log.error(error)
        }
    }

    override fun getAdList(): String? {
        var result: String? = null
        try {
            result = jsEngine?.evaluate("JSON.stringify(as.getAdList())") as String
        }
        catch(error: Exception) {
            Log.error(error)
        }
        return result
    }

    override fun getAd(slot: String): String? {
        Log.debug { "slot: $slot" }
        // Builds an object literal, e.g. slot top"1 becomes {"slotName":"top\"1"}, so quotes in
        // the name cannot end the string.
        var adArguments = "{\"slotName\":\"${escapeForJavaScript(slot)}\"}"
        var result: String? = null
        try {
            // The nullable cast lets a null from the engine come back as null.
            result = jsEngine?.evaluate("JSON.stringify(as.getAd($adArguments))") as String?
        }
        catch(error: Exception) {
            Log.error(error)
        }
        return result
    }

    override fun adDidDisplay(adIdentifier: String, slotName: String) {
        Log.debug { "$adIdentifier, $slotName" }
        try {
            jsEngine?.evaluate("as.didShowAdForSlot('${escapeForJavaScript(adIdentifier)}', '${escapeForJavaScript(slotName)}')")
        }
        catch(error: Exception) {
            Log.error(error)
        }
    }

    override fun adDidNotDisplay(adIdentifier: String, slotName: String) {
        Log.debug { "$adIdentifier, $slotName" }
        try {
            jsEngine?.evaluate("as.didNotShowAdForSlot('${escapeForJavaScript(adIdentifier)}', '${escapeForJavaScript(slotName)}')")
        }
        catch(error: Exception) {
            Log.error(error)
        }
    }

    override fun setState(state: String) {
        try {
            jsEngine?.evaluate("as.setState('${escapeForJavaScript(state)}')")
        }
        catch(error: Exception) {
            Log.error(error)
        }
    }

    override fun getState(): String? {
        var result: String? = null
        try {
            result = jsEngine?.evaluate("JSON.stringify(as.getState())") as String
        }
        catch(error: Exception) {
            Log.error(error)
        }
        return result
    }

    /**
     * Closing once and clearing the field makes repeated release() calls and all later calls do
     * nothing.
     */
    override fun release() {
        jsEngine?.let {
            it.close()
            jsEngine = null
        }
    }

    // Escapes a value so it can be placed inside a quoted JavaScript string literal.
    private fun escapeForJavaScript(value: String): String {
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again; e.g. a'b becomes a\'b. U+2028 and U+2029 are escaped because older
        // JavaScript treats them as line ends inside string literals.
        return value
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")
    }
}

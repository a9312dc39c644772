/*
 * Persists meter data maps as JSON strings in the legacy SharedPreferences, one string per key.
 * Only Long, Int and string-array values are written and read back; any other value type is
 * dropped.
 */
package fi.selbenix.maggio.library.paywall

import android.content.Context
import android.content.SharedPreferences

import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils

import org.json.JSONArray
import org.json.JSONObject

class SharedPreferencesMeterDataStore : MeterDataStore {

    private val prefs: SharedPreferences

    constructor(context: Context) {
        prefs = AndroidVersionUtils.legacyPreferences(context)
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    override operator fun get(key: String): Map<String, Any>? {
        val savedJSONString = prefs.getString(key, null) ?: return null

        val jsonObject = JSONObject(savedJSONString)
        val map = mutableMapOf<String, Any>()
        val keys = jsonObject.keys()
        for (key in keys) {
            val value = jsonObject.get(key)
            // Numbers parsed back from JSON text may come back as Int even when they were saved as
            // Long, so both branches accept numbers.
            when (value) {
                is Long -> map[key] = value
                is Int -> map[key] = value
                is JSONArray -> {
                    val stringList = mutableListOf<String>()
                    for (i in 0 until value.length()) {
                        // A non-string element in the array makes this cast throw.
                        stringList.add(value.get(i) as String)
                    }
                    // Arrays come back as Array<String>, which matches the Array<*> branch in set.
                    map[key] = stringList.toTypedArray()
                }
                else -> Log.warn("Unknown type for value: $value")
            }
        }
        return map
    }

    override operator fun set(key: String, content: Map<String, Any?>?) {
        if (content == null) {
            // Storing a null string removes the key, so a later get returns null.
            prefs.edit().putString(key, null).apply()
            return
        }

        val jsonObject = JSONObject()
        val keys = content.keys
        for (k in keys) {
            val obj = content[k]
            // Null values and values of any other type are skipped silently, unlike get, which
            // logs a warning.
            when (obj) {
                is Long -> jsonObject.put(k, obj)
                is Int -> jsonObject.put(k, obj)
                is Array<*> -> {
                    val stringArray = JSONArray()
                    for (s in obj) {
                        stringArray.put(s)
                    }
                    jsonObject.put(k, stringArray)
                }
            }
        }
        val jsonString = jsonObject.toString()
        // The apply call writes the data asynchronously.
        prefs.edit().putString(key, jsonString).apply()
    }
}

/*
 * Keeps a map of entitlements analytics data in private shared preferences as a single Gson JSON
 * string, wrapped in a holder class so that it reads back as a map.
 */
package fi.selbenix.maggio.library.entitlements

import android.content.Context
import com.google.gson.Gson
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.editAndApply

/**
 * Provides getter/setter for entitlements analytics data.
 */
class EntitlementsAnalyticsDataStore(context: Context, private val gson: Gson) {
    private val prefs = context.getSharedPreferences("entitlements_analytics_data", Context.MODE_PRIVATE)

    var analyticsData: Map<*, *>?
        get() = prefs.getString("analytics_data", null)
            ?.let {
                // If the stored JSON fails to parse, the error is logged and the getter returns
                // null instead of throwing.
                try {
                    gson.fromJson(it, SerializedAnalyticsData::class.java)
                } catch (e: Throwable) {
                    Log.warn(e)
                    null
                }
            }
            ?.data
        set(value) {
            if (value != null) {
                val json = try {
                    gson.toJson(SerializedAnalyticsData(value))
                } catch (e: Throwable) {
                    Log.warn(e)
                    // If serialization fails, nothing is written, so the value stored earlier
                    // stays in place.
                    null
                }
                json?.let { jsonString ->
                    prefs.editAndApply {
                        putString("analytics_data", jsonString)
                    }
                }
            } else {
                // Setting null removes the stored entry, so the getter returns null after that.
                prefs.editAndApply {
                    remove("analytics_data")
                }
            }
        }

    data class SerializedAnalyticsData(
        val data: Map<*, *>,
    )
}

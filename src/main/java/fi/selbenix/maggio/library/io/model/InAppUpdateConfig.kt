/*
 * Holds the in-app update settings decoded by Gson from snake_case JSON keys: an on/off switch and
 * two day-count thresholds.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

data class InAppUpdateConfig(
        @SerializedName("enabled") val isEnabled: Boolean,
        @SerializedName("flexible_update_threshold_days") val flexibleUpdateThreshold: Int,
        @SerializedName("immediate_update_threshold_days") val immediateUpdateThreshold: Int
)

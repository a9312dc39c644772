/*
 * Maps the manual news caching settings from JSON, keeping the nullable raw flag private behind a
 * non-null accessor.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

data class NewsCacheConfig(
        @SerializedName("manual_enabled")
        private val manualEnabled: Boolean?,
        @SerializedName("manual_explanation")
        val manualCachingExplanation: String?
) {
        /**
         * A missing or null manual_enabled key reads as false, so callers never see null here.
         */
        val isManualCachingEnabled: Boolean
                get() = manualEnabled ?: false

        companion object {
                /**
                 * Fallback value with manual caching off and no explanation text.
                 */
                fun default() = NewsCacheConfig(
                        manualEnabled = false,
                        manualCachingExplanation = null
                )
        }
}

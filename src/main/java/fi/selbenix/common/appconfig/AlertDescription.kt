/*
 * Gson-mapped alert made of a title, buttons, optional identifier, version limit and modification
 * date. The nag type is stored as a private raw string and converted to an enum each time nagType
 * is read.
 */
package fi.selbenix.common.appconfig

import com.google.gson.annotations.SerializedName

import fi.selbenix.common.Log

import java.net.URL
import java.util.Date

data class AlertDescription(
    @SerializedName("title") val title: String,
    @SerializedName("buttons") val buttons: List<Button>,
    @SerializedName("identifier") val identifier: String?,
    @SerializedName("max_version") val maxVersion: Int?,
    @SerializedName("nag_type") private val _nagType: String,
    @SerializedName("modified") val modified: Date?
) {

    enum class NagType {
        ALWAYS, ALWAYS_QUIT, ONCE;

        companion object {

            /**
             * Any unrecognised string logs a warning and falls back to ONCE, so an unknown value
             * from the server never throws.
             */
            fun fromString(string: String): NagType {
                return when (string) {
                    "always" -> ALWAYS
                    "always_quit" -> ALWAYS_QUIT
                    "once" -> ONCE
                    else -> {
                        Log.warn { "unknown nag type: $string" }
                        ONCE
                    }
                }
            }

        }
    }

    data class Button(
        @SerializedName("title") val title: String,
        @SerializedName("actionURL") val actionUrl: URL?
    )

    /**
     * This is recomputed on every access, so an unknown raw value logs its warning each time it is
     * read.
     */
    val nagType: NagType
        get() = NagType.fromString(_nagType)
}

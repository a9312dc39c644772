/*
 * Describes a settings-screen button decoded from JSON. The raw type string and logged-in flag
 * stay private and are exposed through derived, non-null properties.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

data class SettingsViewButton(
        val title: String,
        @SerializedName("type") private val _type: String,
        val url: String?,
        @SerializedName("url_template") val urlTemplate: String?,
        val asset: String?,
        @SerializedName("logged_in_only") private val _loggedInOnly: Boolean?
) {
        /**
         * UNKNOWN catches any type string that the mapping below does not match.
         */
        enum class Type {
                DELETE_ACCOUNT,
                EXTERNAL_URL,
                HTML_ASSET,
                UNKNOWN
        }

        /**
         * An absent or null logged_in_only key reads as false.
         */
        val loggedInOnly: Boolean
                get() = _loggedInOnly ?: false

        val type: Type
                get() {
                        // Matching is exact and case-sensitive, so "HTML_ASSET" yields UNKNOWN.
                        // The string is mapped again on every read.
                        return when (_type) {
                                "html_asset" -> Type.HTML_ASSET
                                "external_url" -> Type.EXTERNAL_URL
                                "delete_account" -> Type.DELETE_ACCOUNT
                                else -> Type.UNKNOWN
                        }
                }
}

/*
 * Gson-mapped prompt that names the privacy policy file and its version; its title strings stay
 * private and are exposed only through a PrivacyPolicyChangeConsentUIConfig.
 */
package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName

data class PrivacyPolicyPrompt(
    @SerializedName("title") private val title: String,
    @SerializedName("change_button_title") private val changeButtonTitle: String,
    @SerializedName("file_name") val fileName: String,
    @SerializedName("version") val version: Int,
) {
    fun getConsentUIConfig(): PrivacyPolicyChangeConsentUIConfig {
        return PrivacyPolicyChangeConsentUIConfig(
            title = title,
            changeButtonTitle = changeButtonTitle,
        )
    }
}

/*
 * Gson-mapped privacy policy settings; every field is nullable, so a JSON key that is missing
 * leaves null, which readers must handle.
 */
package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName

data class PrivacyPolicyConfiguration(
    @SerializedName("privacy_policy_prompt") val privacyPolicyPrompt: PrivacyPolicyPrompt?,
    @SerializedName("accepted_keys_by_default") val acceptedKeysByDefault: List<String>?,
    @SerializedName("skip_consent_modal_on_launch") val skipConsentModalOnLaunch: Boolean?,
)

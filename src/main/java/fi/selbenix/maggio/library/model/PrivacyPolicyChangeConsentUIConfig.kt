/*
 * Holds the two strings the policy change consent UI shows; PrivacyPolicyPrompt builds it from its
 * own private fields.
 */
package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName

data class PrivacyPolicyChangeConsentUIConfig(
    @SerializedName("title") val title: String,
    @SerializedName("change_button_title") val changeButtonTitle: String,
)

/*
 * Parses a consent-management config JSON object whose first key names the provider and whose
 * value holds that provider's settings. The result keeps the provider name, a UI config built from
 * the title and button title, and the provider object serialized back to text. Any failure returns
 * null.
 */
package fi.selbenix.maggio.library.model

import fi.selbenix.common.extensions.ifNotNullOrBlank
import org.json.JSONObject

data class CmpConfig(
    val provider: String,
    val uiConfig: PrivacyPolicyChangeConsentUIConfig,
    val providerConfigJson: String,
) {
    companion object {
        fun fromConfig(configJson: String?): CmpConfig? {
            if (configJson == null) {
                return null
            }

            return try {
                val obj = JSONObject(configJson)
                val keys = obj.keys()
                if (!keys.hasNext()) {
                    return null
                }

                // Only the first key is used. {"x":{"title":"T","change_button_title":"B"}} gives
                // provider "x", and any further keys are ignored.
                val provider = keys.next()
                if (provider.isNullOrBlank()) {
                    return null
                }

                val providerConfig = obj.getJSONObject(provider)
                val providerConfigJson = providerConfig.toString()
                // If either title yields null, the whole config is rejected.
                val title = providerConfig.optString("title").ifNotNullOrBlank() ?: return null
                val buttonTitle = providerConfig.optString("change_button_title").ifNotNullOrBlank() ?: return null

                return CmpConfig(provider, PrivacyPolicyChangeConsentUIConfig(title, buttonTitle), providerConfigJson)
            } catch (e: Exception) {
                null
            }
        }
    }
}

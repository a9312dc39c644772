/*
 * Holds a parameter whose value depends on privacy consent. The config parser fills it, and at
 * injection time it writes one of two preset JSON values into the context map under its name.
 */
package fi.selbenix.common.analytics.http

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface

internal class BoundParameterConsent(
    val name: String,
    val consentKey: String,
    val valueIfConsent: JsonElement,
    val valueIfNoConsent: JsonElement
) : BoundParameter {
    override fun injectIntoContext(context: MutableMap<String, Any>, privacyPolicyConsent: PrivacyPolicyConsentInterface) {
        if (privacyPolicyConsent.hasPrivacyConsentForKey(consentKey)) {
            context[name] = valueIfConsent
        } else {
            context[name] = valueIfNoConsent
        }
    }

    companion object {
        /**
         * Returns null when parameter, value.consent_key, if_consent_given or if_consent_not_given
         * is missing. asString and asJsonObject can still throw when a present value has the wrong
         * JSON type.
         */
        fun fromConfig(jsonObject: JsonObject): BoundParameterConsent? {
            val name = jsonObject.get("parameter")?.asString ?: return null

            val value = jsonObject.get("value")?.asJsonObject ?: return null

            val consentKey = value.get("consent_key")?.asString ?: return null

            val valueIfConsent = value.get("if_consent_given") ?: return null
            val valueIfNoConsent = value.get("if_consent_not_given") ?: return null

            return BoundParameterConsent(name, consentKey, valueIfConsent, valueIfNoConsent)
        }
    }
}

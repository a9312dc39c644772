package fi.selbenix.common.privacypolicy

interface PrivacyPolicyConsentInterface {
    fun hasPrivacyConsentForKey(key: String): Boolean
}

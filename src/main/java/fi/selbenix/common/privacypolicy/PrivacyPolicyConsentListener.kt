package fi.selbenix.common.privacypolicy

/** Told each time the consent changes. */
interface PrivacyPolicyConsentListener {
    fun onPrivacyPolicyChanged(iabString: String, usString: String, acceptedKeys: List<String>)
}

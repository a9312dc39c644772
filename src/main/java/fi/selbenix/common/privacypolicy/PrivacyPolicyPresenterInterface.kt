package fi.selbenix.common.privacypolicy

/** Shows the consent dialog or the privacy policy. */
interface PrivacyPolicyPresenterInterface {
    /** Shows the consent dialog if it is needed now; completion runs when it is done or not needed. */
    fun opportuneTimeToDisplayConsentDialog(completion: () -> Unit)
    fun showPrivacyPolicy()
}

package fi.selbenix.common.privacypolicy

/**
 * A consent management platform loaded by class name: it holds the consent and presents its own
 * consent screen. Its id names the provider of the app config's CMP section.
 */
interface ExternalCmp : PrivacyPolicyConsentInterface, PrivacyPolicyPresenterInterface {
    val id: String
}

/*
 * Builds the analytics context map that describes the user, their consent, entitlements, the
 * article and the app section. The three analyticsContextJson overloads call down a chain: the
 * article overload passes the article's raw values with no tab, the two-argument overload adds
 * "article" and "section", and the no-argument overload builds the base map. Consent and
 * entitlements are read from Provider on each call, so the map shows their state at call time.
 */
package fi.selbenix.maggio.library.news.analytics

import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.TokenGateway
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle

/**
 * Builds the json data structure which is used to describe the current state of user, app config, and selected article
 */
class NewsArticleAnalyticsDataAggregator(
    private val userTokenGateway: TokenGateway
) {
    /**
     * This getter runs on every access, so the base map may read the consent object up to three
     * times.
     */
    private val privacyPolicyConsent: PrivacyPolicyConsentInterface?
        get() = Provider.privacyPolicyConsent.get()

    fun analyticsContextJson(article: NewsArticleFeedArticle): Map<String, Any?> {
        // With no tab configuration, "section" ends up null.
        return analyticsContextJson(
            articleData = analyticsDataFromArticle(article)?.toMutableMap(),
            tabConfiguration = null
        )
    }

    /**
     * @param articleData article data, sent as-is
     * @param tabConfiguration its analytics data is sent as the section data
     */
    fun analyticsContextJson(
        articleData: Map<*, *>?,
        tabConfiguration: TabConfiguration?
    ): Map<String, Any?> {
        // Null when there is no tab configuration or its analytics data can't be parsed.
        val section = analyticsSectionDataFromTabConfig(tabConfiguration)?.toMutableMap()
        // Both keys are always set, even to null, and they replace any "article" or "section" in
        // the base map.
        return analyticsContextJson().apply {
            this["article"] = articleData
            this["section"] = section
        }
    }

    /**
     * Base json blob
     */
    fun analyticsContextJson(): MutableMap<String, Any?> {
        val map: MutableMap<String, Any?> = HashMap()
        // With no consent object the key list is empty, so "privacy_policy_consent" is false.
        var acceptedKeys: Collection<Any?> = privacyPolicyConsent?.acceptedKeys
            ?: listOf<Any?>()
        // The "entitlements" key appears only when an entitlements provider exists. Null analytics
        // data from it becomes an empty map.
        val entitlementsProvider = Provider.entitlementsProvider.get() as EntitlementsProvider?
        if (entitlementsProvider != null) {
            map["entitlements"] = entitlementsProvider.getAnalyticsData() ?: HashMap<String, Any?>()
        }

        val userId = userTokenGateway.token

        map["richie_user_token"] = userId
        map["privacy_policy_consent"] = acceptedKeys.isNotEmpty()
        map["privacy_policy_consent_keys"] = acceptedKeys
        // Missing consent strings are sent as empty strings, not null.
        map["iab_tc_string"] = privacyPolicyConsent?.iabString ?: ""
        map["us_tc_string"] = privacyPolicyConsent?.usString ?: ""

        return map
    }

    companion object {
        /**
         * A shared instance that other code can set and read. Nothing in this class sets it.
         */
        var configuredInstance: NewsArticleAnalyticsDataAggregator? = null
    }
}

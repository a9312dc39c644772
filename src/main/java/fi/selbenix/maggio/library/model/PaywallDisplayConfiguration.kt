/*
 * Gson wrapper that holds the no-news-access paywall configuration under the JSON key
 * no_news_access_paywall.
 */
package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName

data class PaywallDisplayConfiguration(
    @SerializedName("no_news_access_paywall") val noNewsAccessPaywallConfiguration: NoNewsAccessPaywallConfiguration,
)

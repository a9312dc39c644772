/*
 * Gson-mapped paywall settings: the display rules, the news meter configuration and the optional
 * in-app products, read from the display_config, meter and iap_products JSON keys.
 */
package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.io.model.IapProducts
import fi.selbenix.maggio.library.paywall.NewsPaywallMeterConfig

data class PaywallConfiguration(
    @SerializedName("display_config") val paywallDisplayConfiguration: PaywallDisplayConfiguration,
    @SerializedName("meter") val newsPaywallMeterConfig: NewsPaywallMeterConfig,
    @SerializedName("iap_products") val iapProducts: IapProducts?,
)

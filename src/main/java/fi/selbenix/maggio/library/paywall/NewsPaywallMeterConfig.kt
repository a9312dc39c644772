/*
 * Holds the meter settings that Gson deserializes from JSON. The optional JSON fields are nullable
 * private properties, and public getters expose them with defaults: false for the flags and an
 * empty list for the entitlements. The display texts are read from the nested displayConfig.
 */
package fi.selbenix.maggio.library.paywall

import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.util.PluralFormatString

data class NewsPaywallMeterConfig(
    @SerializedName("free_articles_for_period")
    val freeArticlesPerPeriod: Int,
    @SerializedName("calendar_period")
    @Suppress("PropertyName")
    private val _calendarPeriod: String,
    @SerializedName("display_config")
    private val displayConfig: MeterDisplayConfig,
    @SerializedName("show_full_paywall_when_all_articles_used")
    @Suppress("PropertyName")
    private val _showFullPaywallWhenAllArticlesUsed: Boolean?,
    @SerializedName("required_entitlements")
    @Suppress("PropertyName")
    private val _requiredEntitlements: List<String>?,
    @SerializedName("hide_meter_strip")
    @Suppress("PropertyName")
    private val _hideMeterStrip: Boolean?,
    @SerializedName("auto_consume_metered_access_on_article_appear")
    @Suppress("PropertyName")
    private val _autoConsumeMeteredAccessOnArticleAppear: Boolean?
) {

    val freeArticlesFormatString: PluralFormatString
        get() = displayConfig.freeArticlesText

    val getAccessString: String
        get() = displayConfig.getAccessText.orEmpty()

    /**
     * When the key is absent, articles are not consumed automatically on appearance.
     */
    val autoConsumeMeteredAccessOnArticleAppear: Boolean
        get() {
            return _autoConsumeMeteredAccessOnArticleAppear ?: false
        }

    /**
     * When unset, running out of free articles does not force the full paywall.
     */
    val showFullPaywallWhenAllArticlesUsed: Boolean
        get() {
            return _showFullPaywallWhenAllArticlesUsed ?: false
        }

    val requiredEntitlements: List<String>
        get() {
            return _requiredEntitlements ?: emptyList()
        }

    val hideMeterStrip: Boolean
        get() {
            return _hideMeterStrip ?: false
        }
}

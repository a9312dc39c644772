package fi.selbenix.maggio.library.paywall

import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.util.PluralFormatString

/**
 * Meter display texts
 */
public data class MeterDisplayConfig(
    @SerializedName("meter_free_articles_text")
    public val freeArticlesText: PluralFormatString,
    @SerializedName("meter_get_access_text")
    public val getAccessText: String?,
)

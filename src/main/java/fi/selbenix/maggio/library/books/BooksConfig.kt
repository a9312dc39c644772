/*
 * Describes the books configuration as Gson reads it from JSON. Each property is bound to its JSON
 * key by SerializedName, and colour properties are converted by per-field adapters: plain Int
 * colours by ColorIntDeserializer and grouped colours by ColorGroupDeserializer. Every value
 * except appIdentifier is nullable, so callers must handle a missing setting.
 */
package fi.selbenix.maggio.library.books

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.ColorGroupDeserializer
import fi.selbenix.maggio.library.io.ColorIntDeserializer

/**
 * JsonAdapter on a colour field replaces Gson's default handling for that field only. Every other
 * field uses Gson's standard parsing.
 */
data class BooksConfig(
    @SerializedName("app_identifier") val appIdentifier: String,

    @SerializedName("tint_color")
    @JsonAdapter(ColorIntDeserializer::class)
    val tintColor: Int?,

    @SerializedName("separator_color")
    @JsonAdapter(ColorIntDeserializer::class)
    val separatorColor: Int?,

    @SerializedName("background_color")
    @JsonAdapter(ColorGroupDeserializer::class)
    val backgroundColor: ColorGroup?,

    @SerializedName("foreground_color")
    @JsonAdapter(ColorGroupDeserializer::class)
    val foregroundColor: ColorGroup?,

    @SerializedName("secondary_foreground_color")
    @JsonAdapter(ColorGroupDeserializer::class)
    val secondaryForegroundColor: ColorGroup?,

    @SerializedName("light_gray_color")
    @JsonAdapter(ColorGroupDeserializer::class)
    val lightGrayColor: ColorGroup?,

    @SerializedName("dark_gray_color")
    @JsonAdapter(ColorGroupDeserializer::class)
    val darkGrayColor: ColorGroup?,

    @SerializedName("font_accessor") val fonts: Fonts?
) {
    /**
     * Read from the font_accessor object. Its keys are camelCase and match the property names, and
     * each value is kept as the raw JSON string.
     */
    data class Fonts(
        @SerializedName("lightTitle") val lightTitle: String?,
        @SerializedName("title") val title: String?,
        @SerializedName("mediumTitle") val mediumTitle: String?,
        @SerializedName("semiboldTitle") val semiboldTitle: String?,
        @SerializedName("boldTitle") val boldTitle: String?,
        @SerializedName("lightBody") val lightBody: String?,
        @SerializedName("body") val body: String?,
        @SerializedName("boldBody") val boldBody: String?,
        @SerializedName("italicBody") val italicBody: String?,
        @SerializedName("secondary") val secondary: String?,
        @SerializedName("secondaryBold") val secondaryBold: String?
    )
}

/*
 * Describes a button's look as read by Gson, with snake_case JSON keys mapped through
 * SerializedName. configureButtonStyle turns it into a typeface, text size, theme-resolved colors
 * and a bordered background.
 */
package fi.selbenix.maggio.library.ui.config

import com.google.gson.annotations.SerializedName

import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.FontConfig

data class ButtonDisplayConfig(
        @SerializedName("font") val font: FontConfig,
        @SerializedName("text_color") val textColor: ColorGroup,
        @SerializedName("background_color") val backgroundColor: ColorGroup,
        @SerializedName("border_color") val borderColor: ColorGroup,
        @SerializedName("all_caps") val allCaps: Boolean
)

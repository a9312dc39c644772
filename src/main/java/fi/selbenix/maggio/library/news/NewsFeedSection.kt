/*
 * Gson-mapped section data with a display name and background colour, each null when absent from
 * the JSON.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.appconfig.ColorGroup

data class NewsFeedSection(
    @SerializedName("background_color") val backgroundColor: ColorGroup?,
    @SerializedName("name") val name: String?
)

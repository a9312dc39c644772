/*
 * Gson-mapped block holding a title, the color group for that title, and a list of editorial
 * product strings read from the editorial_products key.
 */
package fi.selbenix.maggio.library.ui.config

import com.google.gson.annotations.SerializedName

import fi.selbenix.common.appconfig.ColorGroup

data class SpringboardEditorialProductsConfig(
    @SerializedName("title") val title: String,
    @SerializedName("title_color") val titleColor: ColorGroup,
    @SerializedName("editorial_products") val products: List<String>
)

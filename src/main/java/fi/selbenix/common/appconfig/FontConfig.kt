/*
 * Describes a font by its name and point size, read from JSON.
 */
package fi.selbenix.common.appconfig

import com.google.gson.annotations.SerializedName

data class FontConfig(
    @SerializedName("name") val name: String,
    @SerializedName("size") val size: Float
)

/*
 * Holds one editorial pick decoded from JSON by Gson, with each property bound to the snake_case
 * key named in its annotation.
 */
package fi.selbenix.maggio.library.editorialpicks

import com.google.gson.annotations.SerializedName

data class EditorialPick(
    @SerializedName("headline") val headline: String,
    @SerializedName("banner") val banner: String,
    @SerializedName("maggio_guid") val maggioGuid: String,
    @SerializedName("page_number") val pageNumber: Int,
    @SerializedName("image_url") val imageUrl: String,
)

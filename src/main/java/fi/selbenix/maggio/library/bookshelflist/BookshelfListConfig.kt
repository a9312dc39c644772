/*
 * Holds the list settings that Gson reads from the JSON keys base_url and list_ids.
 */
package fi.selbenix.maggio.library.bookshelflist

import com.google.gson.annotations.SerializedName

data class BookshelfListConfig(
    @SerializedName("base_url") val baseUrl: String,
    @SerializedName("list_ids") val listIds: Map<String, String>
)

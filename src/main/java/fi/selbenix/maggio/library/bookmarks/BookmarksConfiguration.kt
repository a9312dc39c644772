/*
 * Gson-mapped settings that hold an optional bookmarks endpoint address.
 */
package fi.selbenix.maggio.library.bookmarks

import com.google.gson.annotations.SerializedName

data class BookmarksConfiguration(
    @SerializedName("url")
    val url: String?
)

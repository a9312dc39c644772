/*
 * Holds one bookmarked page of an issue as read from or written to JSON by Gson, with equality
 * that ignores description and thumbnail.
 */
package fi.selbenix.maggio.library.bookmarks

import com.google.gson.annotations.SerializedName
import java.net.URL

data class Bookmark(
    @SerializedName("description")
    val description: String,

    @SerializedName("issue_uuid")
    val issueUuid: String,

    @SerializedName("page_number")
    val pageNumber: Int,

    @SerializedName("thumbnail_url")
    val thumbnailUrl: URL?
) {
    // A bookmark is identified by its issue and page only.
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        } else if (other !is Bookmark) {
            return false
        }

        return issueUuid == other.issueUuid && pageNumber == other.pageNumber
    }

    /**
     * Matches equals by using only issue and page, so equal bookmarks hash alike; for example "a"
     * (hash 97) and page 3 give 31 * 97 + 3 = 3010.
     */
    override fun hashCode(): Int = 31 * issueUuid.hashCode() + pageNumber
}

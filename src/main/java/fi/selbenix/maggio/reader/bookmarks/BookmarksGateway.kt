package fi.selbenix.maggio.reader.bookmarks

/** Where the reader keeps page bookmarks; the host hands one in. */
interface BookmarksGateway {
    fun interface BookmarksGatewayCallback {
        fun onRequestFinished(success: Boolean)
    }

    fun addBookmark(pageNumber: Int, title: String, issueUuid: String, completion: BookmarksGatewayCallback)

    fun isPageBookmarked(pageNumber: Int, issueUuid: String): Boolean

    fun removeBookmark(pageNumber: Int, pageURLName: String, callback: BookmarksGatewayCallback)
}

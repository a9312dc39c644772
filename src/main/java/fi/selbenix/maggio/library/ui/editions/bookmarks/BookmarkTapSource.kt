package fi.selbenix.maggio.library.ui.editions.bookmarks

import fi.selbenix.maggio.library.bookmarks.Bookmark
import kotlinx.coroutines.flow.Flow

/** An adapter whose page bookmarks the user can tap. */
interface BookmarkTapSource {
    val bookmarkTappedFlow: Flow<Bookmark>
}

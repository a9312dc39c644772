/*
 * Turns the callback-based load of a BookmarksProvider into a shared flow: each non-null load
 * result is emitted, from a coroutine on the given scope, to whoever collects bookmarksFlow.
 */
package fi.selbenix.maggio.library.ui.editions.bookmarks

import fi.selbenix.maggio.library.bookmarks.Bookmark
import fi.selbenix.maggio.library.bookmarks.BookmarksProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class EditionBookmarksFragmentContentProvider(
    private val bookmarksProvider: BookmarksProvider,
    private val scope: CoroutineScope,
) {

        /**
         * With no replay, an emission reaches only collectors already subscribed, so collecting
         * must start before load is called or the list is dropped.
         */
        private val bookmarksMutableSharedFlow = MutableSharedFlow<List<Bookmark>>()
        val bookmarksFlow = bookmarksMutableSharedFlow.asSharedFlow()

        fun load() {
            bookmarksProvider.load { bookmarks ->
                // A failed load (null) leaves the shown list as it is.
                val loaded = bookmarks ?: return@load
                scope.launch { bookmarksMutableSharedFlow.emit(loaded) }
            }
        }
}

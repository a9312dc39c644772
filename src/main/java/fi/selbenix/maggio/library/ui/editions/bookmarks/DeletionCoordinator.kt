/*
 * Tracks a bookmark edit mode and a selected set, and republishes the selection on a shared flow
 * after each change through coroutines launched in the given scope. Deletion removes the selected
 * bookmarks through the gateway one at a time, waiting for each to finish, and then emits the
 * whole deleted set once. Both flows are created without replay, so a collector only sees values
 * emitted after it starts collecting.
 */
package fi.selbenix.maggio.library.ui.editions.bookmarks

import fi.selbenix.maggio.library.bookmarks.Bookmark
import fi.selbenix.maggio.reader.bookmarks.BookmarksGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DeletionCoordinator (
  private val bookmarksGateway: BookmarksGateway,
  private val scope: CoroutineScope
) {
  private var _isInEditMode: Boolean = false
  val isInEditMode get() = _isInEditMode

  private val mutableSelectedBookmarks: MutableSet<Bookmark> =  mutableSetOf()
  /**
   * This exposes the live mutable set itself, and it is also the object that gets emitted, so
   * collectors see its contents as they are when they read it.
   */
  val selectedBookmarks get() = mutableSelectedBookmarks

  private val mutableDeletedBookmarksSharedFlow: MutableSharedFlow<Set<Bookmark>> = MutableSharedFlow()
  val deletedBookmarksSharedFlow = mutableDeletedBookmarksSharedFlow.asSharedFlow()

  private val selectedBookmarksMutableFlow: MutableSharedFlow<Set<Bookmark>> = MutableSharedFlow()
  val selectedBookmarksFlow = selectedBookmarksMutableFlow.asSharedFlow()

  var allBookmarks: List<Bookmark> = emptyList()
    set(value) {
      field = value
      // An empty list leaves edit mode and clears the selection, so no stale selection can outlive
      // the bookmarks.
      if (value.isEmpty()) {
        _isInEditMode = false
        mutableSelectedBookmarks.clear()
        scope.launch {
          selectedBookmarksMutableFlow.emit(selectedBookmarks)
        }
      }
    }

  // Suspends until the gateway reports that the bookmark has been removed.
  private suspend fun deleteBookmark (bookmark: Bookmark) {
    // The coroutine resumes only when the gateway calls back, which keeps deletions sequential.
    suspendCoroutine { cont ->
      bookmarksGateway.removeBookmark(
        pageNumber = bookmark.pageNumber,
        pageURLName = bookmark.issueUuid,
        callback = { cont.resume(Unit) }
      )
    }
  }

  private fun setIsInEditMode (editable: Boolean) {
    _isInEditMode = editable
    // Every mode change clears the selection, entering edit mode included.
    mutableSelectedBookmarks.clear()

    scope.launch {
      selectedBookmarksMutableFlow.emit(selectedBookmarks)
    }
  }

  fun deleteSelectedBookmarks () {
    scope.launch {
      // A copy is taken because the loop removes items from the live set.
      val toDelete = selectedBookmarks.toSet()

      toDelete.forEach { bookmark ->
        deleteBookmark(bookmark)
        mutableSelectedBookmarks.remove(bookmark)
        // Emitting after each removal lets observers shrink the selection one bookmark at a time.
        selectedBookmarksMutableFlow.emit(selectedBookmarks)
      }

      mutableDeletedBookmarksSharedFlow.emit(toDelete)
    }
  }

  fun disableEditMode () = setIsInEditMode(false)
  fun enableEditMode () = setIsInEditMode(true)
  fun toggleEditMode () = setIsInEditMode(!isInEditMode)

  fun selectAll (bookmarks: List<Bookmark>) {
    // Because the selection is a set, bookmarks that are already selected are not added twice.
    mutableSelectedBookmarks.addAll(bookmarks)
    scope.launch {
      selectedBookmarksMutableFlow.emit(selectedBookmarks)
    }
  }

  fun toggleBookmarkSelection (bookmark: Bookmark) {
    when (selectedBookmarks.contains(bookmark)) {
      true -> mutableSelectedBookmarks.remove(bookmark)
      false -> mutableSelectedBookmarks.add(bookmark)
    }

    scope.launch {
      selectedBookmarksMutableFlow.emit(selectedBookmarks)
    }
  }
}

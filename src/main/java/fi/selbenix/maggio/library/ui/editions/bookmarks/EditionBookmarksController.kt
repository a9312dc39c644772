/*
 * Builds the bookmarks screen from an adapter, a content provider, a deletion coordinator and a
 * delete toolbar, all created in init. It links them through flows collected in the given scope.
 * New bookmark lists update the adapter and the empty state. Selection changes update the
 * highlighted cells. Finished deletions trigger a reload. Taps either toggle selection while
 * editing or open the bookmarked edition at its page. The first load is started only after all
 * this wiring is in place.
 */
package fi.selbenix.maggio.library.ui.editions.bookmarks

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import fi.selbenix.maggio.library.bookmarks.Bookmark
import fi.selbenix.maggio.library.bookmarks.BookmarksProvider
import fi.selbenix.maggio.library.editions.EditionsInteractiveOpener
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.FragmentEditionBookmarksBinding
import fi.selbenix.maggio.library.ui.DeleteItemsToolbar
import fi.selbenix.maggio.library.ui.editions.product.EditionBookmarksFragmentMarginDecoration
import fi.selbenix.maggio.library.ui.editions.product.EditionsGridLayoutManager
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.reader.bookmarks.BookmarksGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.UUID

/**
 * Sets up the bookmarks RecyclerView and its contents, and keeps them updated.
 */
internal class EditionBookmarksController(private val context: Context,
                                          private val binding: FragmentEditionBookmarksBinding,
                                          private val bookmarksGateway: BookmarksGateway,
                                          private val bookmarksProvider: BookmarksProvider,
                                          private val localeContext: LocaleContext,
                                          private val editionOpener: EditionsInteractiveOpener,
                                          private val scope: CoroutineScope) {

    /**
     * Assigned near the end of init; until then updateDeletionUI is a no-op through the safe call.
     */
    private var deleteToolbar: DeleteItemsToolbar? = null

    /**
     * Kept as fields so load and onConfigurationChanged can reach what init created.
     */
    private var adapter: EditionBookmarksAdapter? = null
    private var contentProvider: EditionBookmarksFragmentContentProvider? = null

    init {
        binding.empty.text = localeContext.getString(R.string.ui_no_bookmarks_message)
        val recyclerView = binding.recyclerView

        val deletionCoordinator = DeletionCoordinator(bookmarksGateway, scope)
        val adapter = EditionBookmarksAdapter(context, localeContext)
        this.adapter = adapter
        val contentProvider = EditionBookmarksFragmentContentProvider(bookmarksProvider, scope)
        this.contentProvider = contentProvider
        // Each emitted list replaces the adapter's list, whose setter chooses animated removals or
        // a full refresh.
        contentProvider.bookmarksFlow.onEach { bookmarks ->
            adapter.bookmarks = bookmarks
            updateView(bookmarks)
            // Leaves edit mode once nothing remains to select, e.g. after deleting the last
            // bookmark.
            if (bookmarks.isEmpty() && deletionCoordinator.isInEditMode) {
                deletionCoordinator.toggleEditMode()
            }
            updateDeletionUI(deletionCoordinator.isInEditMode)
        }.launchIn(scope)
        deletionCoordinator.selectedBookmarksFlow.onEach { selectedBookmarks ->
            adapter.selectedBookmarks = selectedBookmarks
            updateDeletionUI(deletionCoordinator.isInEditMode)
        }.launchIn(scope)
        // A completed deletion reloads from the provider, so the next list is a subset of the old
        // one and the removals animate.
        deletionCoordinator.deletedBookmarksSharedFlow.onEach {
            contentProvider.load()
        }.launchIn(scope)

        val layoutManager = EditionsGridLayoutManager(context)
        // The lookup asks the adapter for the view type, so it relies on the header staying at
        // position 0.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The header takes the whole row.
                return if (adapter.getItemViewType(position) == EditionBookmarksFragmentViewType.HEADER.ordinal) layoutManager.spanCount else 1
            }
        }
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(EditionBookmarksFragmentMarginDecoration(layoutManager))

        // The same tap means select in edit mode and open otherwise; the mode is read when each
        // tap arrives.
        adapter.bookmarkTappedFlow.onEach { bookmark ->
            if (deletionCoordinator.isInEditMode) {
                deletionCoordinator.toggleBookmarkSelection(bookmark)
            } else {
                // UUID.fromString throws IllegalArgumentException if issueUuid is not a valid UUID
                // string.
                editionOpener.openEditionById(UUID.fromString(bookmark.issueUuid), bookmark.pageNumber)
            }
        }.launchIn(scope)

        // Select all starts disabled.
        deleteToolbar = DeleteItemsToolbar(
                binding.mDeleteItemsToolbar.mDeleteItemsToolbar,
                binding.mDeleteItemsToolbar.mToolbarDeleteItemsEditInactive,
                binding.mDeleteItemsToolbar.mToolbarDeleteItemsEditActive,
                localeContext.getString(R.string.ui_delete_bookmarks),
                object : DeleteItemsToolbar.Listener {
                    override fun onEditModeToggled() {
                        deletionCoordinator.toggleEditMode()
                    }

                    override fun onDeleteTapped() {
                        deletionCoordinator.deleteSelectedBookmarks()
                    }

                    override fun onSelectAllTapped() {
                        // Selects from the adapter's current list, i.e. the last list emitted by
                        // the content provider.
                        deletionCoordinator.selectAll(adapter.bookmarks)
                    }
                }
        ).also { it.setSelectAllEnabled(false) }

        contentProvider.load()
    }

    /**
     * The empty message and the list are shown exclusively, never both.
     */
    private fun updateView(bookmarks: List<Bookmark>) {
        if (bookmarks.isEmpty()) {
            binding.empty.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.empty.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
        }
    }

    internal fun updateDeletionUI(isEditMode: Boolean) {
        deleteToolbar?.update(isEditMode)
    }

    fun load() {
        contentProvider?.load()
    }

    /**
     * Setting the adapter again makes the RecyclerView rebuild its cells for the new
     * configuration; scrolling then returns to the first visible position, or to 0 if the layout
     * manager is not a grid.
     */
    fun onConfigurationChanged() {
        val currentPosition = ((binding.recyclerView.layoutManager) as? GridLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager?.scrollToPosition(currentPosition)
    }

}

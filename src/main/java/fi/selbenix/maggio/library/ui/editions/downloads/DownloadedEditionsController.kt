/*
 * Builds the downloaded-editions screen. A content provider feeds the edition list to both the
 * adapter and a DeletionCoordinator, and switches between the empty message and the grid.
 * Selection changes from the coordinator go back to the adapter's overlays and the delete toolbar.
 * Adapter taps toggle selection while in edit mode and go to the standalone tap handler otherwise.
 * Setup runs once from the constructor. Every collector runs in the lifecycle scope, and the
 * initial load is launched last.
 */
package fi.selbenix.maggio.library.ui.editions.downloads

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.FragmentDownloadedEditionsBinding
import fi.selbenix.maggio.library.ui.DeleteItemsToolbar
import fi.selbenix.maggio.library.ui.editions.product.DownloadedEditionsFragmentMarginDecoration
import fi.selbenix.maggio.library.ui.editions.product.EditionsGridLayoutManager
import fi.selbenix.maggio.library.util.LocaleContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

public class DownloadedEditionsController
internal constructor(
    private val context: Context,
    private val binding: FragmentDownloadedEditionsBinding,
    internal val editionsStandalone: EditionsStandalone,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val localeContext: LocaleContext,
) {

    private var deleteToolbar: DeleteItemsToolbar? = null

    init {
        setup()
    }

    private fun setup() {
        binding.empty.text = localeContext.getString(R.string.ui_no_downloads_message)

        val recyclerView = binding.recyclerView

        // Its allEditions is kept equal to the displayed list by the content collector below, so
        // selection works against the same editions the grid shows.
        val deletionCoordinator = DeletionCoordinator(editionsStandalone.editionsDeleter, lifecycleScope)
        val adapter = DownloadedEditionsAdapter(context, editionsStandalone.editions.editionCoverProvider, editionsStandalone.downloadCoordinator, lifecycleScope, localeContext)
        val contentProvider = DownloadedEditionsFragmentContentProvider(
            editionsStandalone,
            editionsStandalone.downloadCoordinator,
            editionsStandalone.editionsDeleter,
            lifecycleScope,
        )

        contentProvider.contentFlow
            .onEach { editions ->
                deletionCoordinator.allEditions = editions
                // Assigning the list triggers a full rebind in the adapter.
                adapter.editions = editions
                // Called with the same list the adapter shows, so the empty message appears
                // exactly when the grid has only its header.
                updateView(editions)
            }
            .launchIn(lifecycleScope)

        deletionCoordinator.selectedEditionsFlow
            .onEach { selectedEditions ->
                adapter.selectedEditions = selectedEditions
                // The toolbar is refreshed only when the selection flow emits, and it reads the
                // edit-mode flag at that moment.
                updateDeletionUI(deletionCoordinator.isInEditMode)
            }
            .launchIn(lifecycleScope)

        val layoutManager = EditionsGridLayoutManager(context)
        // The header spans the whole row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The header at position 0 takes the full row width, and each edition takes one span.
            // For example, with a span count of 3 the header is 3 wide and each row holds 3
            // covers.
            override fun getSpanSize(position: Int): Int =
                if (adapter.getItemViewType(position) == DownloadedEditionsFragmentViewType.HEADER.ordinal) layoutManager.spanCount else 1
        }
        layoutManager.orientation = RecyclerView.VERTICAL

        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DownloadedEditionsFragmentMarginDecoration(layoutManager))
        adapter.editionTappedFlow
            .onEach { edition ->
                if (deletionCoordinator.isInEditMode) {
                    deletionCoordinator.toggleEditionSelection(edition)
                } else {
                    editionsStandalone.editionTapHandler.handleTap(edition)
                }
            }
            .launchIn(lifecycleScope)

        deleteToolbar = DeleteItemsToolbar(
            toolbar = binding.mDeleteItemsToolbar.mDeleteItemsToolbar,
            inactive = binding.mDeleteItemsToolbar.mToolbarDeleteItemsEditInactive,
            active = binding.mDeleteItemsToolbar.mToolbarDeleteItemsEditActive,
            deleteText = localeContext.getString(R.string.ui_delete_issues),
            onDelete = { deletionCoordinator.deleteSelectedEditions() },
            onEditModeToggled = {
                if (deletionCoordinator.isInEditMode) deletionCoordinator.disableEditMode() else deletionCoordinator.enableEditMode()
            },
            onSelectAll = { deletionCoordinator.toggleSelectAllEditions() },
        )

        // Started after all the collectors above have been launched in the same scope.
        lifecycleScope.launch {
            contentProvider.load()
        }
    }

    internal fun updateDeletionUI(isEditing: Boolean) {
        deleteToolbar?.update(isEditing)
    }

    // An empty list hides the grid and shows the no-downloads message. Any other list does the
    // reverse.
    internal fun updateView(list: List<Edition>) {
        if (list.isEmpty()) {
            binding.empty.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.empty.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
        }
    }
}

/*
 * Shows downloaded editions in a grid with one header row at position 0 followed by one cell per
 * edition, so adapter positions run one ahead of indexes into the editions list. Replacing the
 * list rebinds every row, while changing the selection only refreshes the overlays of cells
 * currently on screen. Download progress comes from the coordinator's active-downloads flow,
 * collected in the given scope, and is passed to cells through the RecyclerView that is held
 * between attach and detach. Taps on a cover are emitted on a shared flow, and whoever collects it
 * decides what a tap means.
 */
package fi.selbenix.maggio.library.ui.editions.downloads

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.common.Scopes
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionCoverBitmapProvider
import fi.selbenix.maggio.library.editions.EditionDownloadInformation
import fi.selbenix.maggio.library.editions.EditionsDownloadCoordinator
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MEditionsSectionHeaderBinding
import fi.selbenix.maggio.library.standalone.databinding.MRecyclerGridItemIssueBinding
import fi.selbenix.maggio.library.ui.editions.configureCover
import fi.selbenix.maggio.library.ui.editions.updateDownloadInformation
import fi.selbenix.maggio.library.ui.editions.updateDownloadProgressView
import fi.selbenix.maggio.library.ui.editions.product.EditionTapSource
import fi.selbenix.maggio.library.util.LocaleContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class DownloadedEditionsAdapter(
    context: Context,
    private val coverProvider: EditionCoverBitmapProvider,
    private val downloadCoordinator: EditionsDownloadCoordinator,
    private val scope: CoroutineScope,
    private val localeContext: LocaleContext,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    EditionTapSource {

    private val layoutInflater = LayoutInflater.from(context)

    /**
     * Non-null only while the adapter is attached. Both the progress collector and
     * updateVisibleCells do nothing while it is null.
     */
    private var recyclerView: RecyclerView? = null

    /** The editions to display. */
    var editions: List<Edition> = emptyList()
        set(value) {
            field = value
            // Rebinds every row. Each edition sits one position lower than its list index because
            // of the header.
            notifyDataSetChanged()
        }

    /**
     * Currently selected editions. If none are selected, none are rendered as selected.
     */
    var selectedEditions: Set<Edition> = emptySet()
        set(value) {
            field = value
            // Only the visible cells are touched here. Off-screen cells get the new selection when
            // onBindViewHolder runs for them again.
            updateVisibleCells()
        }

    /**
     * Built with no replay and no extra buffer, so emit suspends until current collectors take the
     * value, and a tap made while nothing is collecting is lost.
     */
    internal val mutableEditionTappedFlow = MutableSharedFlow<Edition>()

    override val editionTappedFlow: SharedFlow<Edition> = mutableEditionTappedFlow.asSharedFlow()

    init {

        // Collected for the lifetime of the scope, not just while attached. Updates that arrive
        // while detached are dropped, and a cell bound later reads the current state from
        // activeDownloads in onBindViewHolder instead.
        downloadCoordinator.activeDownloadsFlow
            .onEach { updates ->
                val currentRecyclerView = recyclerView ?: return@onEach

                updates.values.forEach { information ->
                    currentRecyclerView.updateDownloadInformation(information)
                }
            }
            .launchIn(scope)
    }

    private fun updateVisibleCells() {
        val recyclerView = recyclerView ?: return
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return
        // These are adapter positions that include the header at 0. The header holder, and
        // positions with no bound holder, fail the EditionViewHolder check below and are skipped.
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()

        for (i in first..last) {
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
            if (viewHolder is EditionViewHolder) {
                viewHolder.updateSelectedOverlay(selectedEditions.contains(viewHolder.edition))
            }
        }
    }

    // region RecyclerView.Adapter

    override fun getItemCount() = editions.size + 1 /* header */

    /**
     * The enum ordinal serves as the view type, and onCreateViewHolder maps it back with
     * values()[viewType].
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> DownloadedEditionsFragmentViewType.HEADER
        else -> DownloadedEditionsFragmentViewType.EDITION
    }.ordinal

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EditionViewHolder -> {
                // Skips the header: for example, position 3 shows editions[2].
                val edition = editions[position - 1]
                holder.bind(
                    edition = edition,
                    information = downloadCoordinator.activeDownloads[edition.id],
                    selected = selectedEditions.contains(edition),
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (DownloadedEditionsFragmentViewType.values()[viewType]) {
        DownloadedEditionsFragmentViewType.HEADER -> HeaderViewHolder(MEditionsSectionHeaderBinding.inflate(layoutInflater, parent, false))
        DownloadedEditionsFragmentViewType.EDITION -> EditionViewHolder(MRecyclerGridItemIssueBinding.inflate(layoutInflater, parent, false))
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        this.recyclerView = null
    }

    /**
     * Clears the holder's edition and cover before the holder goes back to the pool.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is EditionViewHolder -> holder.recycle()
        }

        super.onViewRecycled(holder)
    }

    // endregion

    // region Holders

    inner class HeaderViewHolder(
        private val binding: MEditionsSectionHeaderBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Filled once at creation, because onBindViewHolder never binds header holders.
         */
        init {
            binding.mSectionTitle.text = localeContext.getString(R.string.ui_tab_title_downloads)
            binding.mSectionIndicator.visibility = View.GONE
        }
    }

    inner class EditionViewHolder(private val binding: MRecyclerGridItemIssueBinding) : RecyclerView.ViewHolder(binding.root) {
        var edition: Edition? = null

        private var loadCoverCancelable: Cancelable? = null

        fun bind(
            edition: Edition,
            information: EditionDownloadInformation?,
            selected: Boolean,
        ) {
            this.edition = edition

            // Cover and title setup is posted to the view's queue. The identity check drops the
            // work if, before it runs, the holder was recycled (edition set to null) or rebound to
            // another edition.
            binding.root.post {
                if (this@EditionViewHolder.edition !== edition) return@post
                // Cancels any earlier cover load so that a bitmap arriving late for a previous
                // edition cannot replace this one.
                loadCoverCancelable?.cancel()
                loadCoverCancelable = configureCover(edition, binding, coverProvider)
                binding.mName.text = edition.title
                binding.root.requestLayout()

                if (information != null) {
                    updateDownloadInformation(information)
                }
            }

            // Replaced on every bind, so the listener always captures the edition currently shown.
            // emit is launched on the main scope because it suspends until collectors receive the
            // value.
            binding.mImage.setOnClickListener {
                Scopes.main.launch {
                    mutableEditionTappedFlow.emit(edition)
                }
            }

            // Runs straight away, unlike the posted cover work above.
            updateSelectedOverlay(selected)
        }

        fun recycle() {
            edition = null

            loadCoverCancelable?.cancel()
            binding.mImage.setImageBitmap(null)
        }

        fun updateSelectedOverlay(selected: Boolean) {
            binding.mSelectedIssueOverlay.visibility = if (selected) View.VISIBLE else View.GONE
        }

        fun updateDownloadInformation(information: EditionDownloadInformation) {
            updateDownloadProgressView(binding.mImage, binding.mIssueLoadingProgress, information)
        }
    }

    // endregion
}

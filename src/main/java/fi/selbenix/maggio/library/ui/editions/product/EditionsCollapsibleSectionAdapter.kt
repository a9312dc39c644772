/*
 * Shows one collapsible section of editions. Position 0 is always the header, and positions 1 to n
 * are the section's editions, shown only while it is expanded. Tapping the header toggles the
 * state and tells the RecyclerView about the inserted or removed range and the changed header.
 * Expanding a section with no editions instead emits the section on sectionExpandedFlow so the
 * owner can fill it. Edition taps travel from the holders through a shared flow exposed as
 * editionTappedFlow. While the section is expanded, progress from the download coordinator is
 * pushed into the attached RecyclerView.
 */
package fi.selbenix.maggio.library.ui.editions.product

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionCoverBitmapProvider
import fi.selbenix.maggio.library.editions.EditionsDownloadCoordinator
import fi.selbenix.maggio.library.standalone.databinding.MEditionsSectionHeaderBinding
import fi.selbenix.maggio.library.standalone.databinding.MRecyclerGridItemIssueBinding
import fi.selbenix.maggio.library.ui.editions.updateDownloadInformation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

public class EditionsCollapsibleSectionAdapter(
    context: Context,
    private val coverProvider: EditionCoverBitmapProvider,
    private val downloadCoordinator: EditionsDownloadCoordinator,
    private val scope: CoroutineScope,
    public var sectionModel: EditionsSection,
    private var isCollapsed: Boolean = true,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), EditionTapSource {

    private var recyclerView: RecyclerView? = null
    private val layoutInflater = LayoutInflater.from(context)

    /**
     * With no replay, a tap emitted while nothing collects is dropped.
     */
    private val mutableEditionTappedFlow: MutableSharedFlow<Edition> = MutableSharedFlow()

    override val editionTappedFlow: SharedFlow<Edition> = mutableEditionTappedFlow.asSharedFlow()

    private val mutableSectionExpandedFlow: MutableSharedFlow<EditionsSection> = MutableSharedFlow()
    public val sectionExpandedFlow: SharedFlow<EditionsSection> = mutableSectionExpandedFlow.asSharedFlow()

    init {
        // The collector runs in the given scope and stops when that scope is cancelled. It skips
        // work while detached or collapsed, because then no edition cells are on screen.
        downloadCoordinator.activeDownloadsFlow.onEach { ongoingDownloads ->
            val rv = recyclerView ?: return@onEach
            if (isCollapsed) {
                return@onEach
            }
            ongoingDownloads.values.forEach { downloadInformation -> rv.updateDownloadInformation(downloadInformation) }
        }.launchIn(scope)
    }

    private fun toggle() {
        isCollapsed = !isCollapsed
        // With editions, a toggle shifts positions 1 to size in or out. For example, collapsing a
        // section of 3 editions removes positions 1 to 3. An empty section that expands has
        // nothing to insert, so it asks listeners to supply its content instead.
        if (sectionModel.editions.isNotEmpty()) {
            if (isCollapsed) {
                notifyItemRangeRemoved(1, sectionModel.editions.size)
            } else {
                notifyItemRangeInserted(1, sectionModel.editions.size)
            }
        } else if (!isCollapsed) {
            Scopes.main.launchWithOuterScope { mutableSectionExpandedFlow.emit(sectionModel) }
        }
        // The header is rebound so that its indicator rotation matches the new state.
        notifyItemChanged(0)
    }

    /**
     * It does nothing if the section is already expanded. Unlike toggle, it neither rebinds the
     * header nor emits for an empty section.
     */
    public fun expand() {
        if (!isCollapsed) {
            return
        }

        isCollapsed = false
        notifyItemRangeInserted(1, sectionModel.editions.size)
    }

    override fun getItemCount(): Int {
        return if (!isCollapsed) {
            sectionModel.editions.size + 1 // +1 is for the header, which is always visible
        } else {
            1 // That's collapsed so nothing else is displayed except for the header
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) EditionsProductFragmentViewType.HEADER.ordinal else EditionsProductFragmentViewType.EDITION.ordinal
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EditionsCollapsibleSectionAdapter.HeaderViewHolder) {
            holder.bind(sectionModel.title, isCollapsed)
            holder.itemView.setOnClickListener { toggle() }
        } else if (holder is EditionViewHolder) {
            // Position 0 is the header, so the edition index is position minus one. Download
            // information comes from the coordinator's current snapshot, and later changes arrive
            // through the collector started in init.
            val edition = sectionModel.editions.get(position - 1)
            val currentEditionDownloadInformation = downloadCoordinator.activeDownloads[edition.id]
            holder.bind(edition = edition, downloadInformation = currentEditionDownloadInformation)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types are enum ordinals, which matches getItemViewType. A LATEST_EDITION type here
        // is treated as an error.
        return when (EditionsProductFragmentViewType.values()[viewType]) {
            EditionsProductFragmentViewType.LATEST_EDITION -> throw IllegalStateException("Latest edition should not be in a section")
            EditionsProductFragmentViewType.HEADER -> {
                val binding = MEditionsSectionHeaderBinding.inflate(layoutInflater, parent, false)
                HeaderViewHolder(binding)
            }
            EditionsProductFragmentViewType.EDITION -> {
                val binding = MRecyclerGridItemIssueBinding.inflate(layoutInflater, parent, false)
                EditionViewHolder(binding, coverProvider, mutableEditionTappedFlow)
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * recycle clears the holder's edition, so a bind that is still posted is skipped, and it
     * cancels the cover load.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is EditionViewHolder) {
            holder.recycle()
        }

        super.onViewRecycled(holder)
    }

    inner class HeaderViewHolder(
        private val binding: MEditionsSectionHeaderBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(title: String, isCollapsed: Boolean) {
            binding.mSectionTitle.text = title
            binding.mSectionIndicator.apply {
                // The indicator sits at 0 degrees when collapsed and turns 90 degrees when
                // expanded.
                rotation = if (isCollapsed) 0f else 90f
            }
        }
    }
}

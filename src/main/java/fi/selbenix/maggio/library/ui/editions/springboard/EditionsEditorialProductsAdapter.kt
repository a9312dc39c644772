/*
 * Fills a RecyclerView with one header row followed by one grid cell per edition in
 * editorialProductsContent, and keeps those cells' download progress current. The init block
 * collects the coordinator's active downloads in the given scope and pushes every entry to
 * whichever RecyclerView is attached at that moment, so updates arriving while detached are
 * dropped. Taps on edition cells go into a shared flow handed to each EditionViewHolder, and
 * recycled edition holders are told to release their state.
 */
package fi.selbenix.maggio.library.ui.editions.springboard

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionCoverBitmapProvider
import fi.selbenix.maggio.library.editions.EditionsDownloadCoordinator
import fi.selbenix.maggio.library.standalone.databinding.MRecyclerGridItemIssueBinding
import fi.selbenix.maggio.library.standalone.databinding.SpringboardEditorialProductsHeaderBinding
import fi.selbenix.maggio.library.ui.editions.product.EditionTapSource
import fi.selbenix.maggio.library.ui.editions.product.EditionViewHolder
import fi.selbenix.maggio.library.ui.editions.updateDownloadInformation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class EditionsEditorialProductsAdapter(
    context: Context,
    private val coverProvider: EditionCoverBitmapProvider,
    private val editorialProductsContent: EditorialProductsContent,
    private val downloadCoordinator: EditionsDownloadCoordinator,
    private val scope: CoroutineScope,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), EditionTapSource {
    /**
     * Set only between onAttachedToRecyclerView and onDetachedFromRecyclerView; the download
     * collector reads it and skips an update while it is null.
     */
    private var recyclerView: RecyclerView? = null

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Created with no replay, so taps emitted while nothing collects editionTappedFlow are not
     * kept for later collectors.
     */
    private val mutableEditionTappedFlow = MutableSharedFlow<Edition>()
    override val editionTappedFlow: SharedFlow<Edition> = mutableEditionTappedFlow.asSharedFlow()

    init {
        // This collection lives until the scope is cancelled, not until detach, and each emission
        // walks every current download entry rather than only the changed one.
        downloadCoordinator.activeDownloadsFlow.onEach { information ->
            recyclerView?.also { recyclerView ->
                information.values.forEach { downloadInformation ->
                    recyclerView.updateDownloadInformation(downloadInformation)
                }
            }
        }.launchIn(scope)
    }

    inner class HeaderViewHolder(private val binding: SpringboardEditorialProductsHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(title: String, titleColor: ColorGroup) {
            binding.title.text = title
            binding.title.setTextColor(titleColor.colorForCurrentTheme(binding.root.context))
        }
    }

    /**
     * The extra 1 is the header at position 0; for example 3 editions give 4 rows, with positions
     * 1 to 3 showing editions 0 to 2.
     */
    override fun getItemCount() = editorialProductsContent.editions.size + 1 // + header
    override fun getItemViewType(position: Int): Int =
        if (position == 0) {
            // The ordinal is turned back into the enum by values()[viewType] in
            // onCreateViewHolder.
            EditionsSpringboardFragmentViewType.EDITORIAL_HEADER.ordinal
        } else {
            EditionsSpringboardFragmentViewType.EDITION.ordinal
        }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> holder.bind(editorialProductsContent.title, editorialProductsContent.titleColor)
            is EditionViewHolder -> {
                // Subtracting one skips the header, so position 1 binds editions[0].
                val edition: Edition = editorialProductsContent.editions[position - 1]
                // Passing the coordinator's current entry for this edition's id lets a rebound
                // cell show progress without waiting for the next flow emission.
                holder.bind(edition, downloadCoordinator.activeDownloads[edition.id])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (EditionsSpringboardFragmentViewType.values()[viewType]) {
            // getItemViewType here never returns PRODUCT, so reaching this branch means a view
            // type from elsewhere and it fails immediately.
            EditionsSpringboardFragmentViewType.PRODUCT -> throw IllegalStateException("Latest edition should not be in a section")
            EditionsSpringboardFragmentViewType.EDITORIAL_HEADER -> {
                val binding = SpringboardEditorialProductsHeaderBinding.inflate(layoutInflater, parent, false)
                HeaderViewHolder(binding)
            }
            EditionsSpringboardFragmentViewType.EDITION -> {
                val binding = MRecyclerGridItemIssueBinding.inflate(layoutInflater, parent, false)
                // The holder gets the mutable flow itself so its taps land in the same stream
                // exposed as editionTappedFlow.
                EditionViewHolder(binding, coverProvider, mutableEditionTappedFlow)
            }
        }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Clearing the reference stops the download collector from updating a RecyclerView this
        // adapter no longer serves.
        this.recyclerView = null
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is EditionViewHolder) {
            // Only edition holders keep per-item state to release; header holders need nothing
            // before reuse.
            holder.recycle()
        }
        super.onViewRecycled(holder)
    }
}

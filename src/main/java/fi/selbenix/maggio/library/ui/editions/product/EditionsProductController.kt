/*
 * Drives the product editions screen from a content provider's flow of model updates. Each update
 * either rebuilds the adapters (a latest-edition adapter followed by one collapsible adapter per
 * section, joined in a ConcatAdapter) or patches the existing section adapters in place. Each
 * rebuild gets a fresh child scope of the lifecycle scope, after the previous one is cancelled.
 * Its collectors route edition taps to the tap handler and section expansions back to the content
 * provider. A grid layout manager gives headers and the latest edition a full row. scrollToId
 * makes sure the target edition is loaded, expands its section and smooth-scrolls to it.
 */
package fi.selbenix.maggio.library.ui.editions.product

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MFragmentEditionsProductBinding
import fi.selbenix.maggio.library.ui.RefreshableEditionsContainerController
import fi.selbenix.maggio.library.ui.config.LibraryEditionsDisplayConfig
import fi.selbenix.maggio.library.ui.config.UiConfiguration
import fi.selbenix.maggio.library.util.LocaleContext
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

public class EditionsProductController(
    private val context: Context,
    private val editionsStandalone: EditionsStandalone,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val productTags: List<String>,
    private val localeContext: LocaleContext,
    internal val binding: MFragmentEditionsProductBinding,
    private val uiConfiguration: UiConfiguration,
    private val libraryEditionsDisplayConfig: LibraryEditionsDisplayConfig?
) {
    private val downloadReadButtonTitleProvider: DownloadReadButtonTitleProvider

    /**
     * Holds the latest model from the content flow. scrollToId reads it again after the content
     * provider has loaded a missing edition.
     */
    internal var model: EditionsProductModel? = null

    /**
     * The current ConcatAdapter. The span lookup reads it, and so does the orientation listener
     * when it reattaches the adapter.
     */
    internal var adapter: ConcatAdapter? = null

    private var contentProvider: EditionsProductFragmentContentProvider? = null

    private var refreshController: RefreshableEditionsContainerController? = null

    private var adaptersScope: CoroutineScope? = null

    init {
        downloadReadButtonTitleProvider = DownloadReadButtonTitleProvider(
            localeContext,
            editionsStandalone.editions.downloadedEditionsProvider
        )

        binding.mEmpty.text = localeContext.getString(R.string.ui_issues_empty_text)
        setupView()
        setupDataSource()
    }

    private fun createAdapters(
        model: EditionsProductModel?,
        editionsStandalone: EditionsStandalone,
        uiConfiguration: UiConfiguration,
        libraryEditionsDisplayConfig: LibraryEditionsDisplayConfig?
    ) {
        // The collectors of the adapters made before end with them.
        adaptersScope?.cancel()
        // The new Job's parent is the lifecycle Job. Cancelling it stops only this set of adapter
        // collectors, while the end of the lifecycle still cancels it.
        val adapterScope = CoroutineScope(lifecycleScope.coroutineContext + Job(lifecycleScope.coroutineContext[Job]))
        adaptersScope = adapterScope
        val adapters = model?.let {
            val latestEditionAdapter = LatestEditionAdapter(
                context = context,
                edition = model.latestEdition,
                coverProvider = editionsStandalone.editions.editionCoverProvider,
                downloadCoordinator = editionsStandalone.downloadCoordinator,
                editionsDeleter = editionsStandalone.editionsDeleter,
                scope = adapterScope,
                uiConfiguration = uiConfiguration,
                libraryEditionsDisplayConfig = libraryEditionsDisplayConfig,
                buttonTitleProvider = { downloadReadButtonTitleProvider.buttonTitleForProduct(model.latestEdition) }
            )

            // A section with editions starts expanded. An empty section starts collapsed, so
            // expanding it later emits on sectionExpandedFlow.
            val sectionAdapters = model.sections.mapIndexed { index, section ->
                EditionsCollapsibleSectionAdapter(
                    context,
                    editionsStandalone.editions.editionCoverProvider,
                    editionsStandalone.downloadCoordinator,
                    adapterScope,
                    section,
                    model.sections[index].editions.isEmpty()
                )
            }

            listOf(latestEditionAdapter) + sectionAdapters
        } ?: listOf()

        // With no model there are no adapters, so the empty text shows instead of the list.
        binding.mLoading.visibility = View.GONE
        if (adapters.isEmpty()) {
            binding.mRecyclerView.visibility = View.GONE
            binding.mEmpty.visibility = View.VISIBLE
        } else {
            binding.mRecyclerView.visibility = View.VISIBLE
            binding.mEmpty.visibility = View.GONE
        }

        // The cast assumes every adapter implements EditionTapSource, and it throws for any that
        // does not.
        adapters.map { (it as EditionTapSource).editionTappedFlow }
            .merge()
            .onEach { edition -> editionsStandalone.editionTapHandler.handleTap(edition) }
            .launchIn(adapterScope)

        // Expansions of empty sections are passed to the content provider.
        adapters.mapNotNull { (it as? EditionsCollapsibleSectionAdapter)?.sectionExpandedFlow }
            .merge()
            .onEach {
                contentProvider?.updateWithExpandedSection(it)
            }
            .launchIn(adapterScope)

        val adapterConfig = ConcatAdapter.Config.Builder().apply {
            // With shared view types, the concat adapter reports each child's own type, so the
            // span lookup can compare those types directly to the enum ordinals.
            setIsolateViewTypes(false)
            setStableIdMode(ConcatAdapter.Config.StableIdMode.NO_STABLE_IDS)
        }.build()
        val concatAdapter = ConcatAdapter(adapterConfig, adapters)
        adapter = concatAdapter

        binding.mRecyclerView.adapter = concatAdapter
    }

    private fun setupDataSource() {
        val contentProvider = EditionsProductFragmentContentProvider(
            productTags,
            editionsStandalone,
            lifecycleScope,
            localeContext
        )
        this.contentProvider = contentProvider

        contentProvider.contentFlow.onEach {
            updateContent(it, editionsStandalone)
        }.launchIn(lifecycleScope)
    }

    private fun setupRecyclerView() {
        val config = ConcatAdapter.Config.Builder().apply {
            setIsolateViewTypes(false)
            setStableIdMode(ConcatAdapter.Config.StableIdMode.NO_STABLE_IDS)
        }.build()
        // Starts with an empty ConcatAdapter so that the layout manager and decoration exist
        // before content arrives. createAdapters later replaces it.
        val adapter = ConcatAdapter(config)

        binding.mRecyclerView.apply {
            this@EditionsProductController.adapter = adapter
            this.adapter = adapter

            val layoutManager = EditionsGridLayoutManager(this@EditionsProductController.context).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Before content arrives, or while there are no child adapters, each
                        // position takes one span. Otherwise the latest edition and headers fill a
                        // whole row and editions share rows. For example, with spanCount 3 there
                        // are three editions per row.
                        val adapter = this@EditionsProductController.adapter ?: return 1

                        if (adapter.adapters.isEmpty()) {
                            return 1
                        }

                        return when (adapter.getItemViewType(position)) {
                            EditionsProductFragmentViewType.LATEST_EDITION.ordinal -> spanCount
                            EditionsProductFragmentViewType.HEADER.ordinal -> spanCount
                            EditionsProductFragmentViewType.EDITION.ordinal -> 1
                            else -> error("Unknown view type")
                        }
                    }
                }
                orientation = LinearLayoutManager.VERTICAL
            }
            this.layoutManager = layoutManager

            addItemDecoration(EditionsProductFragmentMarginDecoration(layoutManager))

            // On an orientation change, re-attach the adapter and keep the first visible item in view.
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                private var orientation = Orientation.UNKNOWN

                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // A width at least equal to the height counts as landscape, so a square view
                    // is landscape.
                    val newOrientation = if ((right - left) >= (bottom - top)) {
                        Orientation.LANDSCAPE
                    } else {
                        Orientation.PORTRAIT
                    }

                    when {
                        // The first layout only records the orientation. A later change reattaches
                        // the adapter on the next frame and then scrolls back to the item that was
                        // first visible before the change.
                        orientation == Orientation.UNKNOWN -> orientation = newOrientation
                        orientation != newOrientation -> {
                            orientation = newOrientation
                            post {
                                val position = (this@apply.layoutManager as? GridLayoutManager)?.findFirstVisibleItemPosition() ?: 0
                                this@apply.adapter = this@EditionsProductController.adapter
                                this@apply.layoutManager?.scrollToPosition(position)
                            }
                        }
                    }
                }
            })
        }
    }

    private fun setupView() {
        setupRecyclerView()

        refreshController = RefreshableEditionsContainerController(
            swipeRefreshLayout = binding.mIssuesRefreshContainer,
            coroutineScope = lifecycleScope
        )
    }

    /**
     * Relies on the order set by createAdapters, where index 0 is the latest edition and index i
     * is section i minus 1. The new model must have a section for every section adapter.
     */
    private fun updateAdapters(model: EditionsProductModel, adapter: ConcatAdapter) {
        adapter.adapters.forEachIndexed { index, adapter ->
            if (index == 0) {
                (adapter as LatestEditionAdapter).edition = model.latestEdition
            } else {
                val sectionAdapter = adapter as EditionsCollapsibleSectionAdapter
                val sectionModel = model.sections[index - 1]

                // Sections that compare equal to the new model are left untouched.
                if (sectionAdapter.sectionModel != sectionModel) {
                    // The old count includes the header. For an expanded section with 4 editions,
                    // oldItemCount is 5, so positions 1 to 4 are removed before the new editions
                    // are inserted.
                    val oldItemCount = sectionAdapter.itemCount
                    sectionAdapter.sectionModel = sectionModel

                    if (oldItemCount > 1) {
                        adapter.notifyItemRangeRemoved(1, oldItemCount - 1)
                    }

                    // Position 1 within the section adapter is the first edition, just below its
                    // header. A collapsed section shows only its header, so nothing is inserted.
                    if (sectionAdapter.itemCount > 1) {
                        adapter.notifyItemRangeInserted(1, sectionModel.editions.size)
                    }
                }
            }
        }
    }

    private fun updateContent(update: EditionsProductModelUpdate, editionsStandalone: EditionsStandalone) {
        val model = update.model
        this.model = model

        // A New update always rebuilds. Other updates patch in place unless there is no model or
        // no adapter yet.
        when (update) {
            is EditionsProductModelUpdate.New -> createAdapters(model, editionsStandalone, uiConfiguration, libraryEditionsDisplayConfig)
            else -> {
                val adapter = adapter
                if (model == null || adapter == null) {
                    createAdapters(model, editionsStandalone, uiConfiguration, libraryEditionsDisplayConfig)
                } else {
                    updateAdapters(model, adapter)
                }
            }
        }
    }

    /**
     * Computes the target's absolute position in the concat adapter, where the latest edition is
     * at 0 and the first header at 1. If the target is the third edition of the first section,
     * position is 1 + 2 + 1 = 4. Otherwise headerPosition advances by each section adapter's
     * current item count, which is 1 while collapsed. Expanding the target section inserts only
     * after its own header, so the computed position stays valid.
     */
    private fun performScroll(completion: () -> Unit, editionId: UUID, model: EditionsProductModel) {
        var position = 0
        // When the target is the latest edition, position stays 0.
        if (model.latestEdition.id != editionId) {
            val adapters = adapter?.adapters ?: return
            var section = 0
            var headerPosition = 1
            for (sectionModel in model.sections) {
                val editionIndex = sectionModel.editions.indexOfFirst { it.id == editionId }
                if (editionIndex != -1) {
                    position = headerPosition + editionIndex + 1
                    (adapter?.adapters?.get(section + 1) as? EditionsCollapsibleSectionAdapter)?.expand()
                    break
                }

                section++
                headerPosition += adapters[section].itemCount
            }
        }

        // If no section holds the edition, position is still 0 and the list scrolls to the top.
        binding.mRecyclerView.smoothSnapToPosition(position)
        completion()
    }

    /**
     * UUID.fromString throws IllegalArgumentException when uuid is not a valid UUID string.
     */
    public fun scrollToId(uuid: String, completion: () -> Unit) {
        lifecycleScope.launchWithOuterScope {
            val uuidEditionId = UUID.fromString(uuid)

            val contentProvider = contentProvider
            val model = model

            // When the edition is not in the loaded model, the code asks the provider for the
            // section that holds it and waits for that job. Then it reads the model field again,
            // since updateContent may have replaced it.
            val isCurrent = model?.latestEdition?.id == uuidEditionId || (model?.sections?.any { section ->
                section.editions.any { it.id == uuidEditionId }
            } ?: false)

            if (!isCurrent) {
                contentProvider?.updateWithSectionContainingEdition(uuidEditionId)?.join()
            }

            // With no model, it returns without scrolling or calling completion.
            val updatedModel = this@EditionsProductController.model ?: return@launchWithOuterScope
            performScroll(completion, uuidEditionId, updatedModel)
        }
    }
}

/**
 * SNAP_TO_START lines the target up with the start of the list. Nothing happens if the
 * RecyclerView has no layout manager.
 */
public fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
    val horizontalSnapPreference = snapMode
    val verticalSnapPreference = snapMode
    val smoothScroller = object : LinearSmoothScroller(context) {
        override fun getHorizontalSnapPreference(): Int = horizontalSnapPreference
        override fun getVerticalSnapPreference(): Int = verticalSnapPreference
    }

    smoothScroller.targetPosition = position
    layoutManager?.startSmoothScroll(smoothScroller)
}

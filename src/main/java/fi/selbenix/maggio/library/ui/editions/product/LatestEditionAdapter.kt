/*
 * Shows one edition as the single item of a RecyclerView, sizing its cover and container from the
 * list's measured size once layout has run. In init the adapter subscribes to the download
 * coordinator's active downloads and the deleter's deleted editions, re-binding the visible holder
 * on progress and refreshing the item when this edition is deleted. Taps on the button or cover
 * are emitted through a shared flow. The list reference is held only between attach and detach, so
 * non-compact sizing and progress updates are skipped while detached.
 */
package fi.selbenix.maggio.library.ui.editions.product

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.text.LineBreaker
import android.os.Build
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.common.IntSize
import fi.selbenix.common.Scopes
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionCoverBitmapProvider
import fi.selbenix.maggio.library.editions.EditionDownloadInformation
import fi.selbenix.maggio.library.editions.EditionsDeleter
import fi.selbenix.maggio.library.editions.EditionsDownloadCoordinator
import fi.selbenix.maggio.library.standalone.databinding.EditionsLatestEditionViewBinding
import fi.selbenix.maggio.library.ui.config.LibraryEditionsDisplayConfig
import fi.selbenix.maggio.library.ui.config.UiConfiguration
import fi.selbenix.maggio.library.ui.config.configureButtonStyle
import fi.selbenix.maggio.library.ui.editions.product.LatestEditionAdapter.LayoutType.COMPACT
import fi.selbenix.maggio.library.ui.editions.product.LatestEditionAdapter.LayoutType.NARROW
import fi.selbenix.maggio.library.ui.editions.product.LatestEditionAdapter.LayoutType.WIDE
import fi.selbenix.maggio.library.ui.editions.updateDownloadProgressView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * The edition is mutable, and both binding and the click listeners read the current value when
 * they run, not the value at creation.
 */
internal class LatestEditionAdapter(
    private val context: Context,
    var edition: Edition,
    private val coverProvider: EditionCoverBitmapProvider,
    private val downloadCoordinator: EditionsDownloadCoordinator,
    private val editionsDeleter: EditionsDeleter,
    private val scope: CoroutineScope,
    private val uiConfiguration: UiConfiguration,
    private val libraryEditionsDisplayConfig: LibraryEditionsDisplayConfig?,
    private val buttonTitleProvider: () -> CharSequence,
) : RecyclerView.Adapter<LatestEditionAdapter.LatestEditionViewHolder>(),
    EditionTapSource {

    /**
     * Chosen by the tag on the inflated root view, so each layout variant decides how the cover is
     * sized.
     */
    enum class LayoutType {
        COMPACT,
        NARROW,
        WIDE,
    }

    init {
        // Only map entries for this edition's id trigger a refresh, and maps without it are
        // ignored.
        downloadCoordinator.activeDownloadsFlow.onEach { activeDownloads ->
            val download = activeDownloads[edition.id] ?: return@onEach
            updateDownloadInformation(download)
        }.launchIn(scope)

        // Rebinds the single item so title, description and progress are rebuilt from current
        // state.
        editionsDeleter.deletedEditionFlow.onEach { deletedEdition ->
            if (deletedEdition.id == edition.id) {
                notifyDataSetChanged()
            }
        }.launchIn(scope)
    }

    inner class LatestEditionViewHolder(
        private val binding: EditionsLatestEditionViewBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Handle of the most recent cover request, replaced each time a cover is configured.
         */
        private var loadCoverCancelable: Cancelable? = null

        private fun configureCover(edition: Edition, type: LayoutType, height: Int) {
            when (type) {
                COMPACT -> configureCoverCompact(edition)
                NARROW, WIDE -> configureCover(edition, height)
                else -> {}
            }
        }

        /**
         * Returns early on -1, which means the list was not yet measured or is missing.
         */
        private fun configureCover(edition: Edition, height: Int) {
            if (height == -1) {
                return
            }
            val cover = binding.latestEditionCover
            // Width keeps the cover's aspect ratio; for a 600x800 cover at height 900, 600*900/800
            // gives 675, with the multiplication done before the integer division.
            val width = edition.coverSize.width * height / edition.coverSize.height
            cover.layoutParams = FrameLayout.LayoutParams(width, height)
            loadCoverCancelable = coverProvider.coverBitmapForEdition(
                edition,
                IntSize(width, height)
            ) { bitmap, _ -> cover.setImageBitmap(bitmap) }
        }

        private fun configureContainer(height: Int) {
            if (height == -1) {
                return
            }
            binding.root.layoutParams.height = height
        }

        /**
         * Fills the root's width and derives height from the aspect ratio, so it relies on running
         * after layout from bind's post; a 1080-wide root with a 600x800 cover gives 1080*800/600
         * = 1440.
         */
        private fun configureCoverCompact(edition: Edition) {
            val cover = binding.latestEditionCover
            val width = binding.root.width
            val height = (edition.coverSize.height * width / edition.coverSize.width)
            cover.layoutParams = FrameLayout.LayoutParams(width, height)
            loadCoverCancelable = coverProvider.coverBitmapForEdition(
                edition,
                IntSize(width, height)
            ) { bitmap, _ -> cover.setImageBitmap(bitmap) }
        }

        /**
         * An unknown or missing tag throws IllegalStateException rather than picking a default.
         */
        private fun getLayoutType(): LayoutType {
            return when (binding.root.tag) {
                "compact" -> COMPACT
                "narrow" -> NARROW
                "wide" -> WIDE
                else -> error("Unknown layout type")
            }
        }

        /**
         * Returns -1 for compact layouts or an unmeasured list, which makes both container and
         * cover sizing skip.
         */
        private fun RecyclerView.targetHeight(type: LayoutType): Int {
            if (type == COMPACT) {
                return -1
            }
            val width = measuredWidth
            val height = measuredHeight
            if (width == 0 || height == 0) {
                return -1
            }
            // A landscape list of 2000x1000 gives 900, a portrait list of 1080x1920 gives 810.
            val ratio = if (width > height) {
                height * 0.90 // 90% of list height
            } else {
                width * 0.75 // 75% of list width
            }
            return ratio.toInt()
        }

        @SuppressLint("ClickableViewAccessibility")
        fun bind(edition: Edition, information: EditionDownloadInformation?) {
            // Deferred with post so the root width and the list's measured size are available when
            // sizing runs.
            binding.root.post {
                val type = getLayoutType()
                val height = recyclerView?.targetHeight(type) ?: -1
                configureContainer(height)
                configureCover(edition, type, height)
                binding.root.requestLayout()
            }

            binding.latestEditionTitle.text = edition.title

            // Inter-word justification exists only from API 29, so older devices keep default
            // alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                binding.latestEditionTitle.justificationMode =
                    LineBreaker.JUSTIFICATION_MODE_INTER_WORD
            }

            // Fetched on every bind, so the button title follows whatever the provider returns at
            // that moment.
            binding.latestEditionDownloadReadButton.text = buttonTitleProvider()

            val descriptionTextView = binding.latestEditionDescription
            if (!edition.description.isNullOrEmpty()) {
                descriptionTextView.isVisible = true
                // Compact layouts add no touch listener, leaving scrolling to the list.
                if (getLayoutType() != COMPACT) {
                    // Keep the list from taking the touch while the description itself can scroll
                    descriptionTextView.setOnTouchListener { _, _ ->
                        val top = descriptionTextView.layout.getLineTop(0)
                        val bottom = descriptionTextView.layout.getLineBottom(
                            descriptionTextView.lineCount - 1
                        )
                        // For 600px of text in a 400px view, the parent is told not to intercept,
                        // and returning false lets the text view still handle the touch and
                        // scroll.
                        if (bottom - top > descriptionTextView.height) {
                            recyclerView?.requestDisallowInterceptTouchEvent(true)
                        }
                        false
                    }
                }
                descriptionTextView.movementMethod = ScrollingMovementMethod.getInstance()
                descriptionTextView.text = edition.description
            } else {
                descriptionTextView.isVisible = false
            }

            // With no active download the progress view is left unchanged.
            if (information != null) {
                updateDownloadProgressView(
                    binding.latestEditionCover,
                    binding.issueLoadingProgress,
                    information
                )
            }
        }
    }

    /**
     * No replay is configured, so taps emitted while nobody collects are not kept for later
     * subscribers.
     */
    internal val mutableEditionTappedFlow = MutableSharedFlow<Edition>()
    override val editionTappedFlow = mutableEditionTappedFlow.asSharedFlow()

    private val layoutInflater = LayoutInflater.from(context)
    private var recyclerView: RecyclerView? = null

    override fun onBindViewHolder(holder: LatestEditionViewHolder, position: Int) {
        // Looks up the current download state so a fresh bind also shows progress already under
        // way.
        val information = downloadCoordinator.activeDownloads[edition.id]
        holder.bind(edition, information)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): LatestEditionViewHolder {
        // Button styling is applied once per created holder: the general button style first, then
        // the display config's latest-issue style when one is present.
        val binding = EditionsLatestEditionViewBinding.inflate(layoutInflater, parent, false)
        val colorsConfiguration = uiConfiguration.colorsConfiguration
        colorsConfiguration.setButtonStyleNormal(
            binding.latestEditionDownloadReadButton,
            uiConfiguration.getButtonStyle(false),
        )
        libraryEditionsDisplayConfig?.let {
            configureButtonStyle(binding.latestEditionDownloadReadButton, it.latestIssue.defaultButton)
        }
        // Title and description share one color resolved for the current theme.
        ColorGroup(Color.WHITE, 0xFF707070.toInt())
            .colorForCurrentTheme(context).let { color ->
                binding.latestEditionTitle.setTextColor(color)
                binding.latestEditionDescription.setTextColor(color)
            }
        binding.latestEditionDownloadReadButton.setOnClickListener {
            // Emit suspends, so it is launched in a coroutine on the main scope.
            Scopes.main.launch { mutableEditionTappedFlow.emit(edition) }
        }
        binding.latestEditionCover.setOnClickListener {
            Scopes.main.launch { mutableEditionTappedFlow.emit(edition) }
        }

        return LatestEditionViewHolder(binding)
    }

    /**
     * With a single item the first visible position is this item; if the layout manager is not a
     * GridLayoutManager or the holder is off screen, the update is dropped and the next bind reads
     * the state from activeDownloads.
     */
    private fun updateDownloadInformation(information: EditionDownloadInformation) {
        val recyclerView = recyclerView ?: return
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val holder =
            recyclerView.findViewHolderForAdapterPosition(firstVisibleItem) as? LatestEditionViewHolder
                ?: return
        holder.bind(edition, information)
    }

    /**
     * Always exactly one item, the edition.
     */
    override fun getItemCount(): Int = 1

    /**
     * A fixed view type so this adapter's holders are kept apart from other view types in the same
     * list.
     */
    override fun getItemViewType(position: Int): Int =
        EditionsProductFragmentViewType.LATEST_EDITION.ordinal

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Stored for sizing in bind and for progress lookups.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Cleared so callbacks after detaching do nothing.
        this.recyclerView = null
    }
}

/*
 * Shows a grid whose first row is a section header and whose other rows are one cell per bookmark,
 * each with a cover image, a description and a selection overlay. Every adapter position is one
 * past the matching index in bookmarks, because position 0 is always the header. Assigning
 * bookmarks picks between animated removals and a full refresh. Assigning selectedBookmarks
 * repaints only the cells on screen, through the RecyclerView held between
 * onAttachedToRecyclerView and onDetachedFromRecyclerView. Taps on a cover are emitted on
 * bookmarkTappedFlow for the owner to interpret.
 */
package fi.selbenix.maggio.library.ui.editions.bookmarks

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.common.Helpers
import fi.selbenix.common.IntSize
import fi.selbenix.common.Scopes
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.bookmarks.Bookmark
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.BookmarkCellBinding
import fi.selbenix.maggio.library.standalone.databinding.MEditionsSectionHeaderBinding
import fi.selbenix.maggio.library.ui.loadImageWithPlaceholders
import fi.selbenix.maggio.library.util.LocaleContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Also acts as the BookmarkTapSource, so whoever observes taps needs only this adapter.
 */
internal class EditionBookmarksAdapter(
        private val context: Context,
        private val localeContext: LocaleContext
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), BookmarkTapSource {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Non-null only while the adapter is attached; updateVisibleCells does nothing when it is
     * null.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * The setter stores the new list before comparing, so an equal list produces no notification
     * at all.
     */
    var bookmarks: List<Bookmark> = emptyList()
        set(originalValue) {
            val previousValue = field
            field = originalValue
            if (field == previousValue) return

            // We check that the updated list is smaller in case a bookmark was deleted.
            if (previousValue.size > field.size && previousValue.containsAll(field)) {
                val updatedBookmarks = field.toSet()

                // An empty new list means every previous item was removed, so the whole old list
                // is taken without filtering.
                val removedItems = if (updatedBookmarks.isEmpty()) {
                    previousValue.toList()
                } else {
                    previousValue.filter { !updatedBookmarks.contains(it) }
                }

                // Indices come out ascending and are reversed so removals are notified from the
                // bottom up, keeping lower positions valid; e.g. [A, B, C, D] to [A, D] gives
                // indices 1 and 2, notified as positions 3 then 2.
                removedItems.map { previousValue.indexOf(it) }
                        .reversed()
                        .forEach { notifyItemRemoved(it + 1) } // + 1 to account for header.
            } else {
                // Any other change, such as additions or reordering, redraws everything without
                // animation.
                notifyDataSetChanged()
            }
        }

    // Used to indicate which bookmarks should be marked as selected.
    var selectedBookmarks: Set<Bookmark> = emptySet()
        set(value) {
            field = value
            updateVisibleCells()
        }

    /**
     * Tap events are emitted with emit, which suspends until subscribers accept them.
     */
    private val mutableBookmarkTappedFlow = MutableSharedFlow<Bookmark>()
    override val bookmarkTappedFlow: SharedFlow<Bookmark> = mutableBookmarkTappedFlow.asSharedFlow()

    /**
     * Cells off screen are not touched here; they pick up the selection when onBindViewHolder runs
     * for them.
     */
    private fun updateVisibleCells() {
        val recyclerView = recyclerView ?: return

        // Works only with a GridLayoutManager; any other layout manager leaves the overlays
        // unchanged.
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return

        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()

        // Guards against an inverted range, where the loop would otherwise be skipped anyway or
        // misbehave.
        if (firstVisible <= lastVisible) {
            for (i in firstVisible..lastVisible) {
                (recyclerView.findViewHolderForAdapterPosition(i) as? BookmarkViewHolder)?.let { viewHolder ->
                    viewHolder.updateSelectedOverlay(selectedBookmarks.contains(viewHolder.bookmark))
                }
            }
        }
    }

    /**
     * The count is never below 1, so the header shows even with no bookmarks.
     */
    override fun getItemCount(): Int = bookmarks.size + 1

    override fun getItemViewType(position: Int): Int {
        // The enum ordinal is the view type, and onCreateViewHolder turns it back into the
        // constant, so both must use the same enum.
        return if (position == 0) EditionBookmarksFragmentViewType.HEADER.ordinal else EditionBookmarksFragmentViewType.BOOKMARK.ordinal
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header holders need no binding here because their text is set once in their init.
        when (holder) {
            is BookmarkViewHolder -> {
                val bookmark = bookmarks[position - 1] // -1 to account for header.
                holder.bind(bookmark, selectedBookmarks.contains(bookmark))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (EditionBookmarksFragmentViewType.values()[ viewType ]) {
            EditionBookmarksFragmentViewType.HEADER -> {
                val binding = MEditionsSectionHeaderBinding.inflate(layoutInflater, parent, false)
                HeaderViewHolder(binding)
            }
            EditionBookmarksFragmentViewType.BOOKMARK -> {
                val binding = BookmarkCellBinding.inflate(layoutInflater, parent, false)
                BookmarkViewHolder(binding)
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is BookmarkViewHolder) {
            holder.recycle()
        }
        super.onViewRecycled(holder)
    }

    /**
     * Inner class so it can reach the adapter's context and tap flow.
     */
    inner class BookmarkViewHolder(
            private val binding: BookmarkCellBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Read by updateVisibleCells to decide whether this cell is selected; recycle sets it to
         * null.
         */
        var bookmark: Bookmark? = null
        private var loadImageJob: Job? = null

        fun bind(bookmark: Bookmark, isSelected: Boolean) {
            this.bookmark = bookmark

            // The cover and name are set in a posted runnable that runs after bind returns, so
            // configureCover reads the root width at that later point.
            binding.root.post {
                configureCover(bookmark)
                binding.mName.text = bookmark.description

                binding.root.requestLayout()
            }

            // The listener is replaced on every bind, so a tap always emits the currently bound
            // bookmark. emit suspends, hence the coroutine. The cover is named by its page ("Page 2").
            binding.mImage.contentDescription = context.getString(R.string.ui_bookmark_description_template, bookmark.pageNumber)
            binding.mImage.setOnClickListener {
                Scopes.main.launch {
                    mutableBookmarkTappedFlow.emit(bookmark)
                }
            }
            updateSelectedOverlay(isSelected)
        }

        /**
         * Clears the bitmap so a reused cell does not briefly show the previous cover.
         */
        fun recycle() {
            bookmark = null
            loadImageJob?.cancel()

            binding.mImage.setImageBitmap(null)
        }

        /**
         * Without a thumbnail URL nothing is loaded and the image stays as it was.
         */
        private fun configureCover(bookmark: Bookmark) {
            bookmark.thumbnailUrl?.let { thumbnailUrl ->
                val viewSize = IntSize(
                        binding.root.width,
                        Helpers.convertDpToPixels(context, 36f * 4).toInt()
                )
                val coverUrl = ScaledImageUrlProvider.scaledImageUrl(
                        thumbnailUrl.toString(),
                        viewSize,
                        1,
                        ScaledImageUrlProvider.ScaledImageMode.CROP
                )
                val imageView = binding.mImage
                loadImageWithPlaceholders(imageView.resources, coverUrl, viewSize, imageView)
            }
        }

        /**
         * GONE rather than INVISIBLE, so the hidden overlay takes no space.
         */
        fun updateSelectedOverlay(isSelected: Boolean) {
            binding.mSelectedIssueOverlay.visibility = if (isSelected) View.VISIBLE else View.GONE
        }

    }

    inner class HeaderViewHolder(
            private val binding: MEditionsSectionHeaderBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The title is set once per holder, because onBindViewHolder does nothing for headers.
         */
        init {
            binding.mSectionTitle.text = localeContext.getString(R.string.ui_tab_title_bookmarks)
            binding.mSectionIndicator.visibility = View.GONE
        }

    }

}

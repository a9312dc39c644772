/*
 * Builds one horizontally scrolling row of news item views: a HorizontalScrollView wraps a
 * FrameLayout whose width comes from the item frames. setRowData stores the frames from
 * normalizeYOrigin, sizes the content and may reset the scroll offset. reloadItems then clears the
 * current views, applies the delegate's background and asks the delegate for one view per frame,
 * so it must follow setRowData. Removed views are prepared for reuse, detached and handed back
 * through releaseView. The delegate is held weakly, so once it is gone no views are created or
 * returned.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import fi.selbenix.maggio.library.n3k.LayoutRect
import fi.selbenix.maggio.library.n3k.LayoutSize
import fi.selbenix.maggio.library.n3k.dpToPixels
import fi.selbenix.maggio.library.n3k.LayoutExtensionsKt
import fi.selbenix.maggio.library.n3k.ViewExtensionsKt
import java.lang.ref.WeakReference

/**
 * Implements horizontal scroll view and item reuse
 */
class News3000RowScrollViewController(context: Context) {

    interface News3000RowScrollViewControllerDelegate {

        fun viewAt(index: Int, controller: News3000RowScrollViewController): NewsItemView?

        fun releaseView(view: NewsItemView, controller: News3000RowScrollViewController)

        fun itemFrames(controller: News3000RowScrollViewController): List<LayoutRect>?

        fun scrollableBackground(controller: News3000RowScrollViewController): Int?
    }

    /**
     * Reference to the delegate implementing layout of this controller.
     */
    var delegate: WeakReference<News3000RowScrollViewControllerDelegate>? = null

    /**
     * Scroll view for this row.
     */
    val scrollView: HorizontalScrollView

    /**
     * Internal index of this row
     */
    var rowIndex: Int = 0
        private set

    /**
     * Holds the item views; its width stays 0 until setRowData calls setContentSize.
     */
    private val contentView: FrameLayout
    private var row: List<LayoutRect> = emptyList()
    /**
     * Keyed by index into row, so each index holds at most one view.
     */
    private val views: MutableMap<Int, NewsItemView> = mutableMapOf()

    init {
        scrollView = HorizontalScrollView(context)
        contentView = FrameLayout(context).apply {
            isScrollContainer = true
            clipChildren = false
            clipToPadding = false
        }

        scrollView.addView(contentView)
        scrollView.isHorizontalScrollBarEnabled = false

        // The layout params read here are the ones addView attached above, so this must run after
        // addView.
        contentView.layoutParams = contentView.layoutParams.apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = 0
        }
    }

    /**
     * Does nothing if the index already has a view, or if the delegate is gone or returns null.
     * The index must be valid for the current row.
     */
    private fun displayItem(index: Int) {
        if (views[index] != null) {
            return
        }

        delegate?.get()?.viewAt(index, this)?.let { view ->
            LayoutExtensionsKt.setFrame(view, row[index])
            views[index] = view
            contentView.addView(view)
        }
    }

    private fun removeAllViews() {
        // Copies the values before clearing, so removeViews walks a snapshot rather than the live
        // map.
        val removed = views.values.toList()
        views.clear()
        removeViews(removed)
    }

    private fun removeViews(views: Collection<NewsItemView>) {
        for (view in views) {
            view.prepareForReuse()
            ViewExtensionsKt.removeFromParent(view)
            delegate?.get()?.releaseView(view, this)
        }
    }

    private fun setContentSize(size: LayoutSize) {
        (contentView.layoutParams as FrameLayout.LayoutParams).let {
            it.height = FrameLayout.LayoutParams.MATCH_PARENT
            // Frame widths are in dp and are converted to pixels for the layout params.
            it.width = size.width.dpToPixels().toInt()
            contentView.layoutParams = it
        }
    }

    /**
     * The items that overlap the scroll view's visible width, at its current horizontal offset.
     */
    val visibleIndexes: List<Int>
        get() {
            val visibleRect = Rect()
            scrollView.getHitRect(visibleRect)
            val left = scrollView.scrollX
            // For example, with scrollX at 300 px and a visible width of 400 px, items whose left
            // edge is below 700 px and whose right edge is above 300 px count as visible.
            val right = left + visibleRect.width()
            return row.indices.filter { index ->
                row[index].x.dpToPixels() < right && row[index].maxX.dpToPixels() > left
            }
        }

    fun prepareForReuse() {
        removeAllViews()
    }

    fun reloadItems() {
        // Remove all items
        removeAllViews()
        // Falls back to transparent when the delegate is missing or returns null.
        contentView.setBackgroundColor(delegate?.get()?.scrollableBackground(this) ?: Color.TRANSPARENT)

        // Display all items, so that scrolling the row shows the ones off screen too
        row.indices.forEach { index ->
            displayItem(index)
        }
    }

    fun removeFromParent() {
        scrollView.parent?.let {
            (it as? ViewGroup)?.removeView(scrollView)
        }
    }

    fun setRowData(rects: List<LayoutRect>, rowIndex: Int) {
        val normalizedScale = News3000ListControllerKt.normalizeYOrigin(rects)
        this.row = normalizedScale
        // If the same row index is set again with new frames, the scroll position is kept. Only a
        // different index scrolls the row back to the start.
        val shouldResetOffset = rowIndex != this.rowIndex
        this.rowIndex = rowIndex

        // Content width is the union of all item frames plus the x offset of the first item, to avoid clipping.
        val size = normalizedScale.fold(LayoutRect.zero) { acc, item ->
            acc.union(item)
        }.size
        // For example, a union 500 dp wide with a first item at x 16 gives content 516 dp wide. An
        // empty row adds 0.
        setContentSize(LayoutSize(size.width + (normalizedScale.firstOrNull()?.x ?: 0.0), size.height))

        if (shouldResetOffset) {
            scrollView.scrollTo(0, 0)
        }
    }
}

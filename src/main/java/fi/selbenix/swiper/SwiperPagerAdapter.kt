package fi.selbenix.swiper

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import fi.selbenix.common.Log
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Adapter for providing pages to a view pager. The count of this adapter is the count of pages
 * provided by the data source.
 */
internal class SwiperPagerAdapter(
    private val dataSource: Swiper.DataSource,
    private val delegate: Swiper.Delegate,
) : PagerAdapter(), OnPageChangeListener, Swiper.DataSource.Listener {

    /**
     * Set around notifyDataSetChanged so that setPrimaryItem calls made during the update fire no
     * visibility callbacks.
     */
    private var isInsertingOrRemovingPages = false

    /**
     * Set when the current page is removed without notifying the view pager, so that
     * notifyOfUpdateCompletion reports the page that takes its place.
     */
    private var isCurrentPageRemovedQuietly = false

    /**
     * Items currently instantiated by the view pager.
     */
    private val items = HashSet<Item>()

    /**
     * Stays -1 until the view pager first calls setPrimaryItem. Negative means no page has been
     * reported as shown.
     */
    private var currentPageIndex: Int = -1

    /**
     * replay = 1 gives new collectors the latest page. DROP_OLDEST means tryEmit never fails and
     * only the newest values are kept.
     */
    private val _currentPageFlow: MutableSharedFlow<Int> = MutableSharedFlow(
        replay = 1,
        extraBufferCapacity = 3,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val currentPageFlow: SharedFlow<Int> = _currentPageFlow

    private fun postOnPageDidAppear(position: Int) {
        // With no pages there is nothing to report, so neither the flow nor the delegate hear of
        // the position.
        if (count > 0) {
            _currentPageFlow.tryEmit(position)
            delegate.onPageDidAppear(position)
        }
    }

    private fun postOnPageDidDisappear(position: Int) {
        delegate.onPageDidDisappear(position)
    }

    init {
        dataSource.setListener(this)
    }

    override fun destroyItem(container: ViewGroup, position: Int, castedObject: Any) {
        if (castedObject is Item) {
            container.removeView(castedObject.view)
            Log.debug("destroyItem: $castedObject")

            // The data source is told only when the item still holds a view.
            castedObject.view?.let {
                dataSource.onDidRemovePage(it, position)
            }

            items.remove(castedObject)
        }
    }

    @Suppress("ReturnCount")
    override fun getCount(): Int {
        Log.verbose("")
        return dataSource.pageCount
    }

    @Suppress("ThrowsCount")
    override fun getItemPosition(castedObject: Any): Int {
        if (castedObject !is Item) {
            throw IllegalStateException()
        }

        Log.debug("object: " + castedObject)

        // A changed index makes the view pager move the item. POSITION_NONE makes it destroy the
        // item and instantiate the page again.
        return castedObject.index
    }

    /**
     * Shifts the index of every item at or after [index] by one. If [animated], the view pager
     * is notified of the change.
     */
    fun insertPage(index: Int, animated: Boolean = true) {
        // Example: items at 2 and 3, inserting at 2, become 3 and 4. The new page gets its own
        // item when the view pager asks for it.
        for (item in items) {
            Log.debug("insertPage before: $item")
            if (item.index >= index) {
                item.index++
            }
            Log.debug("insertPage after: $item")
        }

        // The indexes are already shifted, but the view pager only sees them on a later
        // notifyDataSetChanged, for example from notifyOfUpdateCompletion.
        if (!animated) {
            return
        }

        // Page visibility callbacks are suppressed while the view pager updates.
        isInsertingOrRemovingPages = true
        notifyDataSetChanged()
        isInsertingOrRemovingPages = false
    }

    @Suppress("ThrowsCount")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val contentView = dataSource.getContentForPage(position, container.context)

        container.addView(contentView)

        val item = Item().apply {
            view = contentView
            index = position
        }
        items.add(item)

        Log.debug("instantiateItem: $item")

        return item
    }

    @Suppress("ThrowsCount")
    override fun isViewFromObject(view: View, castedObject: Any): Boolean {
        if (castedObject !is Item) {
            throw IllegalStateException()
        }

        Log.verbose("view = $view, item = $castedObject")

        // An item marked POSITION_NONE no longer claims its view.
        return view === castedObject.view && castedObject.index != POSITION_NONE
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Not needed
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int,
    ) {
        delegate.onPan(positionOffset, position, position + 1)
    }

    override fun onPageSelected(position: Int) {
        // Not needed
    }

    /**
     * Applies index changes from quiet inserts and removals. Visibility callbacks fire only when
     * the current page was removed quietly.
     */
    fun notifyOfUpdateCompletion() {
        val currentPageWasRemoved = isCurrentPageRemovedQuietly
        isCurrentPageRemovedQuietly = false
        isInsertingOrRemovingPages = true
        if (currentPageWasRemoved && currentPageIndex >= 0) {
            postOnPageDidDisappear(currentPageIndex)
        }
        notifyDataSetChanged()
        if (currentPageWasRemoved && currentPageIndex >= 0) {
            postOnPageDidAppear(currentPageIndex)
        }
        isInsertingOrRemovingPages = false
    }

    // Called by the data source when its data changes.
    override fun onDataChanged() {
        notifyDataSetChanged()
    }

    fun reloadData() {
        // Marking every item POSITION_NONE makes the view pager recreate all instantiated pages.
        for (item in items) {
            item.index = POSITION_NONE
        }
        // The current page is reported as gone and shown again around the reload.
        if (currentPageIndex >= 0) {
            postOnPageDidDisappear(currentPageIndex)
        }
        notifyDataSetChanged()
        if (currentPageIndex >= 0) {
            postOnPageDidAppear(currentPageIndex)
        }
    }

    /**
     * Marks the item at [index] as removed and shifts the index of every later item back by one.
     * If [animated], the view pager is notified of the change.
     */
    fun removePage(index: Int, animated: Boolean = true) {
        for (item in items) {
            Log.debug("removePage before: $item")
            when {
                // Example: items at 1, 2 and 3, removing 2, become 1, POSITION_NONE and 2.
                item.index == index -> item.index = POSITION_NONE
                item.index > index -> item.index--
            }
            Log.debug("removePage after: $item")
        }

        if (!animated) {
            if (index == currentPageIndex) {
                isCurrentPageRemovedQuietly = true
            }
            return
        }

        // Taken before notifying, because setPrimaryItem may change currentPageIndex during the
        // update. The later appear call reports the page that took its place.
        val currentPageIsBeingRemoved = index == currentPageIndex

        isInsertingOrRemovingPages = true

        if (currentPageIsBeingRemoved) {
            postOnPageDidDisappear(currentPageIndex)
        }

        notifyDataSetChanged()

        if (currentPageIsBeingRemoved) {
            postOnPageDidAppear(currentPageIndex)
        }

        isInsertingOrRemovingPages = false
    }

    /**
     * Notifies the delegate of page visibility changes, unless pages are being inserted or
     * removed.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, castedObject: Any) {
        val previousPageIndex = currentPageIndex
        currentPageIndex = position
        Log.debug("setPrimaryItem: $position")

        // The view pager calls this repeatedly for the same page, so callbacks fire only when the
        // position changes.
        if (!isInsertingOrRemovingPages && previousPageIndex != position) {
            if (previousPageIndex >= 0) {
                postOnPageDidDisappear(previousPageIndex)
            }
            postOnPageDidAppear(position)
        }
    }

    /**
     * Keeps a page view together with its current index.
     */
    class Item {
        var view: View? = null
        var index: Int = 0

        override fun toString(): String {
            return "Item{view=$view, index=$index}"
        }
    }
}

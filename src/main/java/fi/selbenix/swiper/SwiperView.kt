/*
 * Puts a SwiperViewPager inside a linear layout and drives it through a SwiperPagerAdapter, which
 * is both the pager's adapter and its page change listener. Immediate inserts and removals go to
 * the adapter, then move the pager's current item so the same page stays on screen. Quiet inserts
 * and removals only shift indexes in the adapter and record the corrected position in
 * pendingCurrentItem. A later notifyOfUpdateCompletion lets the adapter notify the pager, then
 * applies that pending position.
 */
package fi.selbenix.swiper

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.LinearLayoutCompat
import fi.selbenix.common.Log
import kotlinx.coroutines.flow.SharedFlow

@SuppressLint("ViewConstructor")
class SwiperView(
    context: Context,
    private val dataSource: Swiper.DataSource,
    delegate: Swiper.Delegate,
) : LinearLayoutCompat(context), Swiper {

    val currentPageFlow: SharedFlow<Int>
        get() = pagerAdapter.currentPageFlow

    private val viewPager = SwiperViewPager(context)
    private val pagerAdapter = SwiperPagerAdapter(dataSource, delegate)

    /**
     * The page to show once quiet inserts and removals are applied, or -1. The view pager takes
     * setCurrentItem only after notifyDataSetChanged once the page count has changed.
     */
    private var pendingCurrentItem = -1

    init {
        viewPager.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        )
        viewPager.addOnPageChangeListener(pagerAdapter)
        viewPager.adapter = pagerAdapter
        // Keeps one page on each side of the current one instantiated, so the adapter tracks only
        // those items.
        viewPager.offscreenPageLimit = 1
        addView(viewPager)
    }

    override fun getCurrentPageIndex(): Int {
        // -1 when there are no pages.
        return if (dataSource.pageCount > 0) {
            viewPager.currentItem
        } else {
            -1
        }
    }

    override fun getPageCount(): Int {
        return dataSource.pageCount
    }

    @Suppress("ThrowsCount")
    override fun setCurrentPageIndex(pageIndex: Int, animate: Boolean) {
        Log.debug("setCurrentPageIndex: $pageIndex, $animate")
        viewPager.setCurrentItem(pageIndex, animate)
    }

    fun setSwipeEnabled(isEnabled: Boolean) {
        viewPager.setSwipeEnabled(isEnabled = isEnabled)
    }

    override fun insertPage(index: Int) {
        Log.debug("insertPage: $index")

        val oldIndex = viewPager.currentItem
        pagerAdapter.insertPage(index = index)

        // Keep the same page visible when a page is inserted at or before it.
        if (index <= oldIndex) {
            // Example: current page 3, insert at 1, and the pager moves without animation to 4,
            // which holds the same content.
            viewPager.setCurrentItem(oldIndex + 1, false)
        }
    }

    fun insertPagesQuietly(pageIndexes: IntRange) {
        for (index in pageIndexes) {
            // Reading pendingCurrentItem first chains consecutive quiet inserts. Example: current
            // 2, range 0..1. Index 0 gives pending 3. Index 1 then compares against 3 and gives
            // pending 4.
            val oldIndex = if (pendingCurrentItem >= 0) pendingCurrentItem else viewPager.currentItem
            pagerAdapter.insertPage(index = index, animated = false)
            if (index <= oldIndex) {
                pendingCurrentItem = oldIndex + 1
            }
        }
    }

    fun notifyDataSetChanged() {
        pagerAdapter.notifyDataSetChanged()
    }

    fun notifyOfUpdateCompletion() {
        pagerAdapter.notifyOfUpdateCompletion()
        // Runs after the adapter call. Resetting to -1 makes the next quiet batch start again from
        // the pager's current item.
        if (pendingCurrentItem >= 0) {
            viewPager.setCurrentItem(pendingCurrentItem, false)
            pendingCurrentItem = -1
        }
    }

    override fun reloadData() {
        Log.debug("reloadData")
        pagerAdapter.reloadData()
    }

    override fun removePage(index: Int) {
        Log.debug("removePage: $index")
        val currentPageIndex = viewPager.currentItem
        pagerAdapter.removePage(index = index)

        // Keep the same page visible when a page before it is removed.
        if (index < currentPageIndex) {
            // Example: current page 4, remove 2, and the pager moves to 3, which holds the same
            // content.
            viewPager.setCurrentItem(currentPageIndex - 1, false)
        }
    }

    fun removePageQuietly(index: Int) {
        // Like insertPagesQuietly, this builds on a pending position left by earlier quiet calls.
        // Example: current 5, remove 1, then 2, gives pending 4, then 3.
        val currentPageIndex = if (pendingCurrentItem >= 0) pendingCurrentItem else viewPager.currentItem
        pagerAdapter.removePage(index = index, animated = false)

        // Removing the current page itself leaves pending unchanged. The adapter flags that case
        // so the completion call reports the page that takes its place.
        if (index < currentPageIndex) {
            pendingCurrentItem = currentPageIndex - 1
        }
    }
}

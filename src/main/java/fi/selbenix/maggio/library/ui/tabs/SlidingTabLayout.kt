/*
 * Tabs live in three LinearLayouts, one per TabGroup, inside one horizontal strip. A tab's page
 * index is its place counted through the groups in TabGroup order, so pages must be grouped in
 * that order for tab and page indexes to agree. The pager listener keeps selectedPosition and
 * selectionOffset. These two values drive the tab styles, the scrolling of the strip and the
 * indicator that dispatchDraw paints. setViewPager and setTabTitleProvider each rebuild the tabs,
 * and the strip stays empty until both are set. setTheme restyles the existing tabs.
 */
package fi.selbenix.maggio.library.ui.tabs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager

import fi.selbenix.maggio.library.ui.view.TapToScrollToTopListener

/**
 * A scrolling strip with one tab per page of the pager, in three groups (left, center, right) as
 * the title provider pins them. Tapping a tab shows its page, tapping the current tab asks for a
 * scroll to the top, and a bar under the current tab follows the pager as it scrolls.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    HorizontalScrollView(context, attrs, defStyleAttr), TabNavigator {

    fun interface ViewGroupRunnable {
        fun run(viewGroup: ViewGroup)
    }

    fun interface ViewIndexRunnable {
        fun run(view: View, index: Int)
    }

    private val density = resources.displayMetrics.density
    private val tabStrip = LinearLayout(context)
    /**
     * associateWith keeps the enum order, so init adds the group layouts in the same order in
     * which forEachGroup walks them.
     */
    private val groups = TabGroup.values().associateWith { LinearLayout(context) }
    private val indicatorPaint = Paint()

    private var viewPager: ViewPager? = null
    private var tabTitleProvider: TabTitleProvider? = null
    private var theme: TabNavigatorTheme? = null
    private var onPageChangeListener: ViewPager.OnPageChangeListener? = null
    private var tapToScrollToTopListener: TapToScrollToTopListener? = null
    /**
     * This is the index of the page at the pager's left while it scrolls, and of the selected page
     * once it settles.
     */
    private var selectedPosition = 0
    /**
     * This is the fraction, from 0 to 1, of the way from selectedPosition to the next page, used
     * only to slide the indicator.
     */
    private var selectionOffset = 0f

    private val pageListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Tab styles are not touched here; they change only in onPageSelected, so colors
            // switch once per page change rather than during the drag.
            selectedPosition = position
            selectionOffset = positionOffset
            scrollToTab(position, positionOffset)
            invalidate()
            onPageChangeListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            selectedPosition = position
            selectionOffset = 0f
            updateTabStyles()
            scrollToTab(position, 0f)
            invalidate()
            onPageChangeListener?.onPageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            onPageChangeListener?.onPageScrollStateChanged(state)
        }
    }

    /**
     * Shows the page of the tapped tab, or asks for a scroll to the top when it is already shown.
     */
    inner class TabClickListener : OnClickListener {
        override fun onClick(v: View) {
            // The tapped view is found by identity, and its counted index is the page it stands
            // for.
            forEachTabView { view, index ->
                if (view !== v) return@forEachTabView
                // With no pager bound, a tap does nothing.
                val pager = viewPager ?: return@forEachTabView
                if (pager.currentItem == index) {
                    tapToScrollToTopListener?.onTapToScrollToTop()
                } else {
                    pager.currentItem = index
                }
            }
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
        groups.forEach { (group, layout) ->
            // The center group takes the free width, so the left and right groups sit at the ends.
            tabStrip.addView(layout, if (group == TabGroup.TAB_GROUP_CENTER) {
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            } else {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            })
        }
        addView(tabStrip, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun setViewPager(viewPager: ViewPager) {
        // Set again after each change of the page set, so the tabs are built anew every time.
        this.viewPager?.removeOnPageChangeListener(pageListener)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(pageListener)
        // This starts from the pager's current page with no offset, so the indicator is right
        // before any scroll event arrives.
        selectedPosition = viewPager.currentItem
        selectionOffset = 0f
        populateTabStrip()
    }

    override fun setTheme(theme: TabNavigatorTheme) {
        this.theme = theme
        setBackgroundColor(theme.backgroundColor)
        indicatorPaint.color = theme.selectedIndicatorColor
        // The theme's paddings are in dp and are converted to pixels here.
        tabStrip.setPadding(0, dp(theme.tabBarViewTopPadding.toFloat()), 0, dp(theme.tabBarViewBottomPadding.toFloat()))
        updateTabStyles()
        invalidate()
    }

    override fun setTabTitleProvider(tabTitleProvider: TabTitleProvider) {
        this.tabTitleProvider = tabTitleProvider
        populateTabStrip()
    }

    override fun setOnPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener
    }

    override fun setTapToScrollToTopListener(listener: TapToScrollToTopListener) {
        tapToScrollToTopListener = listener
    }

    private fun populateTabStrip() {
        // The groups are cleared before the provider and pager checks, so a call made while either
        // one is missing leaves an empty strip.
        groups.values.forEach { it.removeAllViews() }
        val provider = tabTitleProvider ?: return
        if (viewPager == null) return
        // One listener serves all tabs; it tells them apart by the clicked view.
        val clickListener = TabClickListener()
        for (index in 0 until provider.count) {
            val tabView = provider.getTitleView(index)
            if (tabView is TextView) {
                tabView.text = provider.getTitle(index)
                tabView.gravity = Gravity.CENTER
                tabView.isAllCaps = false
            }
            // 16 dp on the sides and 12 dp above and below, for view tabs as well as text tabs.
            tabView.setPadding(dp(16f), dp(12f), dp(16f), dp(12f))
            tabView.setOnClickListener(clickListener)
            groups.getValue(provider.getTabGroup(index))
                .addView(tabView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // Tabs added after setTheme get their style here.
        updateTabStyles()
    }

    /**
     * Runs [runnable] on every tab with its page index, counting through the groups in order.
     */
    private fun forEachTabView(runnable: ViewIndexRunnable) {
        var index = 0
        forEachGroup { viewGroup ->
            viewGroup.children.forEach { runnable.run(it, index++) }
        }
    }

    private fun forEachGroup(runnable: ViewGroupRunnable) {
        TabGroup.values().forEach { runnable.run(groups.getValue(it)) }
    }

    private fun tabViewAt(position: Int): View? {
        var found: View? = null
        // Every tab is visited. The result is null when position is beyond the last tab, as for
        // selectedPosition + 1 on the last page.
        forEachTabView { view, index -> if (index == position) found = view }
        return found
    }

    private fun updateTabStyles() {
        val theme = theme ?: return
        forEachTabView { view, index ->
            val selected = index == selectedPosition
            val style = if (selected) theme.selectedItemTitleStyle else theme.unselectedItemTitleStyle
            // 0 is a transparent color, which clears the background of a tab that was selected
            // before.
            view.setBackgroundColor(if (selected) theme.selectionViewBackgroundColor else 0)
            when (view) {
                is TextView -> {
                    view.setTextColor(style.color(context))
                    view.typeface = style.typeface
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSizeSP)
                }
                is ImageView -> view.setColorFilter(style.color(context))
            }
        }
    }

    private fun scrollToTab(position: Int, offset: Float) {
        val tab = tabViewAt(position) ?: return
        val left = tabLeft(tab) + (tab.width * offset).toInt()
        // This centers the tab, moved by offset, in the view. For example, a tab at 300 px that is
        // 100 px wide, at offset 0.5 in a 400 px view, gives scrollTo(200). HorizontalScrollView
        // clamps the value to its scroll range.
        scrollTo(left - (width - tab.width) / 2, 0)
    }

    /**
     * Tabs sit inside a group, so the group's left within the strip is added to the tab's left
     * within its group.
     */
    private fun tabLeft(tab: View) = (tab.parent as View).left + tab.left

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val theme = theme ?: return
        val tab = tabViewAt(selectedPosition) ?: return
        var left = tabLeft(tab).toFloat()
        var right = left + tab.width
        val next = tabViewAt(selectedPosition + 1)
        // Both edges move toward the next tab. For example, a tab at 0 that is 100 px wide, a next
        // tab at 100 that is 150 px wide, and an offset of 0.4 give an indicator from 40 to 160.
        if (selectionOffset > 0f && next != null) {
            left += (tabLeft(next) - left) * selectionOffset
            right += (tabLeft(next) + next.width - right) * selectionOffset
        }
        // The theme gives the thickness in dp, and density turns it into pixels.
        val thickness = theme.selectedIndicatorThickness * density
        // This is drawn after the children, so the bar lies over the bottom edge of the tabs.
        canvas.drawRect(left, height - thickness, right, height.toFloat(), indicatorPaint)
    }

    private fun dp(value: Float) = (value * density).toInt()
}

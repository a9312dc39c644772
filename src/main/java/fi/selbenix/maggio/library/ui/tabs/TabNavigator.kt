package fi.selbenix.maggio.library.ui.tabs

import androidx.viewpager.widget.ViewPager

import fi.selbenix.maggio.library.ui.view.TapToScrollToTopListener

/**
 * A tab bar bound to a view pager: SlidingTabLayout (a strip of tabs) or MenuTabNavigator (a
 * title and a drawer list).
 */
interface TabNavigator {
    fun setViewPager(viewPager: ViewPager)

    fun setTheme(theme: TabNavigatorTheme)

    fun setTabTitleProvider(tabTitleProvider: TabTitleProvider)

    fun setOnPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener)

    fun setTapToScrollToTopListener(listener: TapToScrollToTopListener)
}

/*
 * Drives a bottom navigation bar and a set of per-tab container fragments stacked in one view
 * container, showing one page at a time. The constructor fills the bar's menu from the tab list,
 * then reuses the fragments the fragment manager already holds or creates one hidden TabFragment
 * per tab, and finally shows the restored or initial tab. Bar selections flow through selectTab,
 * showTab and switchToTab, which hide the previous page, show the next one and sync the bar.
 * pages, currentFragment and currentTab are shared state that onDestroyView clears together with
 * the fragment manager.
 */
package fi.selbenix.common.ui.tabbar

import android.app.Activity
import android.view.Menu
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.tabs.TabLayout
import fi.selbenix.common.Assertions

public class TabBarController(
  private val activity: Activity,
  private var fragmentManager: FragmentManager?,
  private val bottomTabBar: BottomNavigationView?,
  topTabBar: TabLayout?,
  private val containerId: Int,
  private val tabs: List<ITab>,
  initialTab: ITab,
  private val tabSelectionListener: TabSelectionListener?,
  private val showLabels: Boolean
) {
  private var topTabBar: TabLayout? = null
  private var pages: List<Fragment>? = null
  private var currentFragment: Fragment? = null
  public var currentTab: ITab? = null
    private set

  public interface TabSelectionListener {
    public fun onTabSelected(activity: Activity, tab: ITab)
  }

  /**
   * The Boolean from selectTab tells the bar whether to mark the item selected, so an id matching
   * no tab leaves the selection unchanged.
   */
  private val onItemSelectedListener = NavigationBarView.OnItemSelectedListener {
    selectTab(it.itemId)
  }

  private val onTopTabBarItemSelectedListener = object {

    fun onTabSelected(tab: TabLayout.Tab) {
      throw NullPointerException()
    }

    fun onTabUnselected(tab: TabLayout.Tab) {
    }

    fun onTabReselected(tab: TabLayout.Tab) {
      popCurrentTabToRoot()
    }
  }

  init {
    Assertions.assertMainThread()

    if (bottomTabBar != null) {
      bottomTabBar.setLabelVisibilityMode(if (showLabels) NavigationBarView.LABEL_VISIBILITY_LABELED else NavigationBarView.LABEL_VISIBILITY_UNLABELED)

      bottomTabBar.menu.clear()
      // Each menu item id is the tab id and its order is the list index; selectTab and
      // updateTabBarIfNeeded map back to tabs through these.
      tabs.forEachIndexed { index, menuTab ->
        val bottomBarInfo = menuTab.identifierInfo
        // Resource-based title and icon are preferred; the local title and icon are added only
        // when identifierInfo is null or setIcon returns null.
        if (bottomBarInfo == null ||
          bottomTabBar.menu.add(
              Menu.NONE, menuTab.id, index, bottomBarInfo.titleId
            )
            .setIcon(bottomBarInfo.iconId) == null
        ) {
          val localBottomBarInfo = menuTab.localInfo
          if (localBottomBarInfo != null) {
            bottomTabBar.menu.add(Menu.NONE, menuTab.id, index, localBottomBarInfo.title).setIcon(localBottomBarInfo.icon)
          }
        }
      }

      bottomTabBar.setOnItemSelectedListener(onItemSelectedListener)
    }

    configureTabs(tabs, initialTab)
  }

  /**
   * params
   * [tabs] is a list of containers of which only the top one is visible. These
   *   containers correspond one-to-one with the items in the [bottomTabBar] in that
   *   they have the same tabId which is the id of the corresponding menu item.
   * [initialTab] indicates the top and visible one of the [tabs] would be brought
   *   to the foreground.
   */
  private fun configureTabs(tabs: List<ITab>, initialTab: ITab) {
    // Without a fragment manager nothing is configured and pages stays null, so switchToTab later
    // does nothing.
    fragmentManager ?: return
    val allFragments: List<Fragment>

    val allTabs: List<Fragment> = fragmentManager!!.fragments

    // Fragments already held by the manager are reused instead of adding a second set of pages.
    if (allTabs.isNotEmpty()) {
      allFragments = allTabs

      if (currentFragment == null) {

        /*
          Find whichever tab is visible
         */

        val visibleFragment = allTabs.firstOrNull { !it.isHidden }

        currentFragment = visibleFragment
      }
    } else {
      /*
        Or create the list of tabs
       */
      allFragments = createTabs(tabs)
    }
    pages = allFragments

    // A restored visible TabFragment carries its tab id in its arguments; passing animate = false
    // makes showTab switch rather than pop, even when that tab is already current.
    val selectedTabId = (currentFragment as? TabFragment)?.tabId

    if (selectedTabId != null) {
      // first throws if no tab has the restored id.
      showTab(this.tabs.first { it.id == selectedTabId }, animate = false)
    } else {
      showTab(initialTab)
    }
  }

  private fun createTabs(tabs: List<ITab>): List<Fragment> {
    val fragmentManager = fragmentManager ?: return emptyList()
    val fragments = tabs.map {
      TabFragment.create(it.fragment(), it)
    }
    // Every tab page is added hidden; only the selected one is shown later
    fragments.forEach { fragment ->
      fragmentManager.beginTransaction().apply {
        add(containerId, fragment)
        hide(fragment)
        // Each page gets its own asynchronous commit.
        commit()
      }
    }
    return fragments
  }

  private fun popCurrentTabToRoot() {
    // Before the first switch there is no page whose stack could be popped.
    currentFragment ?: return
    (currentFragment as? TabFragment)?.popToRoot()
  }

  private fun selectTab(tabId: Int): Boolean {
    val tab = tabs.find { it.id == tabId }
    if (tab != null) {
      showTab(tab)
      // The listener is notified after both a switch and a reselect pop.
      tabSelectionListener?.onTabSelected(activity, tab)
      return true
    }
    return false
  }

  private fun showTab(tab: ITab, animate: Boolean = true) {
    // Reselecting the current tab pops its stack to the root instead of switching.
    if (tab == currentTab && animate) {
      popCurrentTabToRoot()
    } else {
      switchToTab(tab)
    }
  }

  private fun updateTabBarIfNeeded(index: Int) {
    bottomTabBar?.let {
      val tabId = tabs[index].id
      if (it.selectedItemId != tabId) {
        // The listener is detached so setting selectedItemId in code does not re-enter selectTab
        // and notify tabSelectionListener a second time.
        it.setOnItemSelectedListener(null)
        it.selectedItemId = tabId
        it.setOnItemSelectedListener(onItemSelectedListener)
      }
    }
  }

  public fun checkTabBarState() {
    if (bottomTabBar == null) {
      return
    }
    // If the bar's selection already equals currentTab, this pops that tab to its root; first
    // throws when no tab matches the selected id.
    showTab(tabs.first { it.id == bottomTabBar.selectedItemId })
  }

  public fun hasTab(tab: ITab): Boolean {
    return tabs.contains(tab)
  }

  public fun onDestroyView() {
    currentFragment = null
    // After this, switchToTab and configureTabs return early.
    fragmentManager = null
    pages = null
  }

  public fun openFragment(fragment: Fragment) {
    (currentFragment as TabFragment).replaceFragment(fragment, true)
  }

  public fun popAllTabsToRoot() {
    pages?.forEach {
      (it as? TabFragment)?.popToRoot()
    }
  }

  public fun switchToTab(tab: ITab) {
    fragmentManager ?: return
    val previousFragment = currentFragment
    // An unknown tab gives index -1, getOrNull returns null and nothing changes.
    val currentIndex = tabs.indexOf(tab)

    pages?.getOrNull(currentIndex)?.let { nextFragment ->

      fragmentManager!!.beginTransaction().apply {
        previousFragment?.let { hide(it) }

        show(nextFragment)
        commit()
      }
      // State changes only when a page exists at the tab's index.
      currentFragment = nextFragment
      currentTab = tab

      (nextFragment as? TabVisibility)?.onTabVisibilityChanged(true)
      // Skipped when the same page is shown again, which would otherwise tell a visible page it
      // was hidden.
      if (previousFragment is TabVisibility && previousFragment !== nextFragment) {
        previousFragment.onTabVisibilityChanged(false)
      }
      updateTabBarIfNeeded(currentIndex)
    }
  }
}

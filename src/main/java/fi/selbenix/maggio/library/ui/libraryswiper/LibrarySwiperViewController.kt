/*
 * Binds a ViewPager of library pages for one named group to a LibraryPageAdapter, an optional tab
 * navigation bar, tab configuration updates and front tab tracking. The constructor creates the
 * adapter and the configuration provider, then sets up navigation, registers a FrontTabTracker and
 * page listeners, and restores the page last selected for the group. That selection lives in a
 * companion map keyed by group name, so controllers for the same group share it. Configuration
 * updates feed the adapter, the visible tab list and the selection reporter. The host calls
 * onResume and onPause to register this object as the group's SwiperScroller, and
 * onSwiperDidAppear and onSwiperDidDisappear to report visibility.
 */
package fi.selbenix.maggio.library.ui.libraryswiper

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.CurrentTabListHolder
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.model.TabConfigurationProvider
import fi.selbenix.maggio.library.ui.AutomaticNavigationController
import fi.selbenix.maggio.library.ui.FrontSectionChangeNotifierHolder
import fi.selbenix.maggio.library.ui.FrontTabTracker
import fi.selbenix.maggio.library.ui.FrontTabTrackerHolder
import fi.selbenix.maggio.library.ui.IssueViewDisplayer
import fi.selbenix.maggio.library.ui.LibraryPageAdapter
import fi.selbenix.maggio.library.ui.LibraryViewPagerEventWriter
import fi.selbenix.maggio.library.ui.SwiperScroller
import fi.selbenix.maggio.library.ui.tabs.TabGroup
import fi.selbenix.maggio.library.ui.tabs.TabTitleProvider
import fi.selbenix.maggio.library.util.LocaleContext
import java.lang.ref.WeakReference
import java.util.UUID

public class LibrarySwiperViewController(
    viewPager: ViewPager,
    private val appBar: AppBarLayout,
    private val localeContext: LocaleContext,
    private val tabs: List<String>,
    private val groupName: String,
    private val userProfile: UserProfile,
    fragmentManager: FragmentManager,
    private val context: Context,
    private val specialTabsConfiguration: SpecialTabsConfiguration,
    tabNavigationControllerFactory: (LibraryPageAdapter) -> TabNavigationController?
) : TabConfigurationProvider.UpdateListener, FrontTabTracker.Listener, SwiperScroller {

    private val sectionFrontSelectionReporter = SectionFrontSelectionReporter(tabs)
    /**
     * Starts as every tab and is narrowed to the configured tabs by onTabConfigurationUpdated;
     * onFrontTabChanged maps tab ids to page indices through this list.
     */
    private var visibleTabs: List<String> = tabs

    private val viewPager: ViewPager = viewPager

    private val pageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                sectionFrontSelectionReporter.setSelectedTab(position)
                // Storing the position per group lets a later controller for the same group start
                // on this page.
                selectedPagePosition[groupName] = position
                // Selecting any page also expands the app bar again.
                this@LibrarySwiperViewController.appBar.setExpanded(true)
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }

    private var tabNavigationController: TabNavigationController? = null
    private val libraryPageAdapter: LibraryPageAdapter
    private val tabConfigurationProvider: TabConfigurationProvider
    private val libraryViewPagerEventWriter: LibraryViewPagerEventWriter

    init {
        // -1 marks that no page has been selected yet; an existing value is kept so a new
        // controller for the group can restore it.
        if (!selectedPagePosition.containsKey(groupName)) {
            selectedPagePosition[groupName] = -1
        }

        this.libraryPageAdapter = LibraryPageAdapter(
            localeContext,
            fragmentManager,
            context,
            object : LibraryPageAdapter.Callbacks {
                override fun onPagesChanged(shouldResetPosition: Boolean) {
                    // The navigation controller is re-bound to the pager so the tab bar follows
                    // the new page set.
                    this@LibrarySwiperViewController.tabNavigationController?.setViewPager(
                        this@LibrarySwiperViewController.viewPager
                    )
                    if (shouldResetPosition) {
                        // On a reset the stored selection goes back to -1 and the pager jumps to
                        // the first page without animation.
                        selectedPagePosition[groupName] = -1
                        this@LibrarySwiperViewController.viewPager.setCurrentItem(
                            0, /* smoothScroll = */ false
                        )
                    }
                }
            },
            groupName,
            userProfile.appConfig?.isEditionsSdkEnabled ?: false
        )

        viewPager.adapter = libraryPageAdapter
        // The provider holds only a weak reference to this controller.
        tabConfigurationProvider = TabConfigurationProvider(userProfile, WeakReference(this), tabs)

        // The factory may return null; then there is no tab bar, and every later
        // tabNavigationController call is skipped.
        tabNavigationController = tabNavigationControllerFactory(libraryPageAdapter)?.apply {
            setup(
                tabTitleProvider(),
                viewPager,
                pageChangeListener,
                userProfile.uIConfiguration,
                hideTabs()
            )
        }

        val frontTabTracker = FrontTabTracker().apply {
            addListener(this@LibrarySwiperViewController)
        }
        // This replaces any tracker already stored under the same group name.
        FrontTabTrackerHolder.frontTabTrackers[groupName] = frontTabTracker

        this.libraryViewPagerEventWriter = LibraryViewPagerEventWriter(tabConfigurationProvider)
        viewPager.addOnPageChangeListener(libraryViewPagerEventWriter)
        viewPager.addOnPageChangeListener(FrontSectionChangeNotifierHolder.frontSectionChangeNotifier)

        // Only positive indices are applied, because 0 is already the pager's page and -1 means no
        // selection. For example, a stored 3 moves to page 3 without animation, while -1 or 0
        // leaves page 0.
        val currentPosition = selectedPagePosition[groupName] ?: 0
        if (currentPosition > 0) {
            viewPager.setCurrentItem(currentPosition, false)
        }
    }

    /**
     * Zero or one tab hides the tab bar, and the title provider below is used instead.
     */
    private fun hideTabs(): Boolean = tabs.size < 2

    // With a single tab, an empty placeholder title replaces the tab titles
    private fun tabTitleProvider(): TabTitleProvider? = if (hideTabs()) object : TabTitleProvider {
        override val count: Int = 1

        override fun getTabGroup(pagePosition: Int): TabGroup {
            return TabGroup.TAB_GROUP_CENTER
        }

        override fun getTitle(pagePosition: Int): String {
            return ""
        }

        override fun getTitleView(pagePosition: Int): View {
            return ImageView(context).apply {
                // A color value of 0 is fully transparent, so the placeholder title view shows
                // nothing.
                setImageDrawable(ColorDrawable(0))
            }
        }
    } else libraryPageAdapter.tabTitleProvider

    override fun showTabFor(tabId: String) {
        val position: Int = libraryPageAdapter.getItemPosition(tabId)
        // An unknown tab id gives POSITION_NONE, which is logged and otherwise ignored.
        if (position == PagerAdapter.POSITION_NONE) {
            Log.warn("No position for tab identifier: $tabId")
            return
        }
        viewPager.setCurrentItem(position, /* smoothScroll = */ true)
    }

    override fun showTabFor(tabId: String, scrollingToId: UUID, callback: () -> Unit) {
        val position: Int = libraryPageAdapter.getItemPosition(tabId)
        if (position == PagerAdapter.POSITION_NONE) {
            Log.warn("No position for tab identifier: $tabId")
            return
        }
        viewPager.setCurrentItem(position, /* smoothScroll = */ true)

        // instantiateItem gives the page object at the new position. Only pages that can display
        // issues get the scroll request, which runs 250 ms later on the main looper. If the tab is
        // unknown or the page is not an IssueViewDisplayer, callback is never invoked.
        val page = libraryPageAdapter.instantiateItem(viewPager, position)
        if (page is IssueViewDisplayer) {
            AndroidVersionUtils.mainLooperHandler().postDelayed(250L) {
                page.scrollToDisplayIssue(scrollingToId.toString(), callback)
            }
        }
    }

    override fun onFrontTabChanged(tabId: String) {
        // indexOf gives -1 for a tab that is not in visibleTabs, and then the pager stays where it
        // is.
        val position = visibleTabs.indexOf(tabId)
        if (position > -1) {
            viewPager.currentItem = position
        }
    }

    fun onPause() {
        // While paused, AutomaticNavigationController no longer has a scroller for this group.
        AutomaticNavigationController.swiperScrollers.remove(groupName)
    }

    fun onResume() {
        // Registering replaces any scroller already stored for the group. The fragment on the
        // current page is then resumed, but only if the adapter is a LibraryPageAdapter.
        AutomaticNavigationController.swiperScrollers[groupName] = this
        (viewPager.adapter as? LibraryPageAdapter)?.getFragmentAt(viewPager.currentItem)?.onResume()
    }

    fun onSwiperDidAppear() {
        tabNavigationController?.setTabBarVisible(!hideTabs())

        val storedPosition = selectedPagePosition[groupName] ?: 0
        // -1 means no page has been selected yet, so the first page is reported
        val index = if (storedPosition != -1) storedPosition else 0

        // The current page is reported as selected on every appearance, not only when the page
        // changes.
        this.libraryViewPagerEventWriter.onPageSelected(index)
        sectionFrontSelectionReporter.setSwiperIsVisible(true)
    }

    fun onSwiperDidDisappear() {
        sectionFrontSelectionReporter.setSwiperIsVisible(false)
    }

    // Tab Config Updater
    override fun onTabConfigurationUpdated(tabConfigurations: Array<TabConfiguration>) {
        libraryPageAdapter.setTabConfigurations(tabConfigurations, specialTabsConfiguration)
        // The filter keeps the order of tabs. For example, tabs [a, b, c] with configurations for
        // c and a give [a, c].
        visibleTabs =
            this.tabs.filter {
                tabConfigurations.map { it.identifier }.contains(it)
            }

        RichieErrorReporting.addBreadcrumb("Found ${tabConfigurations.count()} tab configurations for swiper with $groupName as group id")

        // Publishes the configurations under this group's name in a holder shared across the app.
        CurrentTabListHolder.getTabsConfiguration()[groupName] = tabConfigurations
        sectionFrontSelectionReporter.setTabConfigurations(tabConfigurations)
    }

    companion object {
        /**
         * Maps group name to selected page index, with -1 for none. It lives as long as the
         * process, not the controller.
         */
        private val selectedPagePosition = mutableMapOf<String, Int>()
    }
}

/*
 * Shows the library tabs in a swipeable pager. The tab IDs and group name come from the arguments
 * bundle that create fills. onCreate loads the user profile and tab list, and onCreateView picks a
 * layout from the navigation mode. onViewCreated sets up hide-on-scroll and, in button mode, the
 * top bar, then builds a LibrarySwiperViewController that drives the pager, app bar and tab
 * navigation. Pause, resume and tab-visibility events go to that controller; a "visible" event
 * that arrives before the controller exists is kept as a flag and sent again on resume.
 */
package fi.selbenix.maggio.library.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.ui.tabbar.TabVisibility
import fi.selbenix.common.utils.CompatUtils
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.SpecialTabConfig
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration
import fi.selbenix.maggio.library.model.groupIdOrDefault
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.config.AppLogoPosition
import fi.selbenix.maggio.library.ui.config.NavigationMode
import fi.selbenix.maggio.library.ui.config.frontSectionButtons
import fi.selbenix.maggio.library.ui.libraryswiper.AppLogoProvider
import fi.selbenix.maggio.library.ui.libraryswiper.LibrarySwiperViewController
import fi.selbenix.maggio.library.ui.libraryswiper.TabNavigationController
import fi.selbenix.maggio.library.ui.tabs.MenuTabNavigator
import fi.selbenix.maggio.library.ui.tabs.SlidingTabLayout
import fi.selbenix.maggio.library.ui.view.ConfigurableScrollingViewBehavior
import fi.selbenix.maggio.library.ui.view.LibraryPageScroller
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.maggio.library.util.enableHideBarOnScroll
import fi.selbenix.rxjava.disposables.CompositeDisposable

class LibrarySwiperFragment : Fragment(), TabVisibility {
    private var viewPager: ViewPager? = null
    private var appBar: AppBarLayout? = null
    private var librarySwiperViewController: LibrarySwiperViewController? = null
    private var userProfile: UserProfile? = null
    private val localeContext: LocaleContext = LocaleContextHolder.localeContext
    internal val appLogoProvider = AppLogoProvider()
    private var tabs: List<String>? = null
    private val disposeBag = CompositeDisposable()
    /**
     * Set when the tab is reported visible while no controller exists. It is cleared once the
     * controller gets onSwiperDidAppear, or when the tab is hidden.
     */
    private var pendingOnTabDidBecomeVisible = false

    /**
     * Asks the pager's CoordinatorLayout behavior to lay the pager out again against the app bar.
     * It does nothing if the pager, its behavior, a CoordinatorLayout parent or the app bar is
     * missing.
     */
    private fun adjustBottomToolbarMarginIfNeeded() {
        val viewPager = viewPager ?: return
        val behavior =
            (viewPager.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior ?: return
        val parent = viewPager.parent as? CoordinatorLayout ?: return
        val appBarLayout = appBar ?: return
        behavior.onDependentViewChanged(parent, viewPager, appBarLayout)
    }
    private val toolbarAdjustingPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Runs on every scroll callback, so the pager follows the app bar while a swipe is
                // still in progress.
                adjustBottomToolbarMarginIfNeeded()
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
    /**
     * Returns null with no side effects if the fragment manager, context, tabs, profile or root
     * view is missing; in that case no controller exists and visibility events stay pending.
     * Otherwise it registers the page listener, installs the scrolling behavior, stores the pager
     * and app bar in fields and builds the controller.
     */
    private fun createViewPagerViewController(viewPager: ViewPager, hideHeaderOnScroll: Boolean): LibrarySwiperViewController? {
        val noEmitFragmentManager = CompatUtils.getCompatFragmentManager(this) ?: return null
        val context = context ?: return null
        val tabs = tabs ?: return null
        val userProfile = userProfile ?: return null
        val rootView = view ?: return null

        // If the app config has no special-tabs configuration, three SpecialTabConfig(null, 0)
        // entries are used instead.
        val specialTabsConfiguration = userProfile.appConfig?.specialTabsConfiguration
            ?: SpecialTabsConfiguration(
                SpecialTabConfig(null, 0),
                SpecialTabConfig(null, 0),
                SpecialTabConfig(null, 0)
            )

        val slidingTabs = rootView.findViewById<SlidingTabLayout>(R.id.m_sliding_tabs)
        val menuNavigator = rootView.findViewById<MenuTabNavigator>(R.id.m_tabs_menu_drawer)
        val appLogo = rootView.findViewById<ImageView>(R.id.m_app_logo)

        // Button navigation always puts the logo on the left. Other modes use the configured
        // position, which also defaults to left.
        val appLogoPosition = when (navigationMode()) {
            NavigationMode.WITH_BUTTONS -> AppLogoPosition.LEFT
            else -> userProfile.appConfig?.appLogoPosition
                ?: AppLogoPosition.LEFT
        }

        // onDestroyView removes this listener, so it does not outlive the view it was added for.
        viewPager.addOnPageChangeListener(toolbarAdjustingPageChangeListener)
        
        val param = viewPager.layoutParams as? CoordinatorLayout.LayoutParams
        if (param != null) {
            // Keeps each page's delete-items toolbar above the dependent view.
            val hideHeaderHandle = if (hideHeaderOnScroll) {
                { emptyArea: View ->
                    viewPager.children.forEach { page ->
                        page.findViewById<View>(R.id.m_delete_items_toolbar)?.apply {
                            // Assigning the params back through the setter makes the view apply
                            // the new margin.
                            layoutParams = (layoutParams as? FrameLayout.LayoutParams)?.apply {
                                bottomMargin = emptyArea.bottom
                            }
                        }
                    }
                }
            } else {
                null
            }
            // Replaces any behavior declared in the layout with one set up for this pager. With
            // hide-on-scroll off, it gets no toolbar block.
            param.behavior = ConfigurableScrollingViewBehavior(
                context,
                viewToConfigure = viewPager,
                hideBarOnScrollBehaviorBlock = hideHeaderHandle
            )
        }
        viewPager.layoutParams = param

        // Every inflated layout must contain the appbar view, or this throws.
        val appBarLayout = rootView.findViewById<AppBarLayout>(R.id.appbar)!!
        this.viewPager = viewPager
        this.appBar = appBarLayout

        // The controller gets the fragment manager from CompatUtils, and the group ID comes from
        // groupIdOrDefault applied to the argument, which may be null.
        return LibrarySwiperViewController(
            viewPager = viewPager,
            appBar = appBarLayout,
            localeContext = localeContext,
            tabs = tabs,
            groupName = groupIdOrDefault(arguments?.getString(TAB_GROUP_NAME_KEY)),
            userProfile = userProfile,
            fragmentManager = noEmitFragmentManager,
            context = context,
            specialTabsConfiguration = specialTabsConfiguration,
            tabNavigationControllerFactory = { pager ->
                TabNavigationController(
                    context,
                    slidingTabs,
                    menuNavigator,
                    appLogo,
                    LibraryPageScroller(viewPager, pager),
                    appLogoPosition,
                    appLogoProvider,
                    navigationMode()
                )
            }
        )
    }

    /**
     * Returns AUTO when the profile, its config or the mode is missing, which includes any call
     * made before onCreate.
     */
    internal fun navigationMode(): NavigationMode = userProfile?.appConfig?.navigationMode ?: NavigationMode.AUTO

    /**
     * View models made through this fragment's default factory get none of the default extras,
     * such as the arguments bundle.
     */
    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must happen before onCreateView, because the layout choice reads navigationMode()
        // from the profile.
        userProfile = UserProfile.newInstance(requireContext())
        // Null if the arguments lack the list; createViewPagerViewController then returns null.
        tabs = arguments?.getStringArrayList(TAB_IDS_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val shouldUseCompact = resources.getBoolean(R.bool.m_use_compact_tab_navigator)
        return when (navigationMode()) {
            NavigationMode.TABBED -> inflater.inflate(R.layout.m_library_swiper, container, false)
            NavigationMode.MENU -> inflater.inflate(R.layout.m_library_swiper_compact, container, false)
            NavigationMode.WITH_BUTTONS -> inflater.inflate(R.layout.m_library_swiper_buttons, container, false)
            // AUTO uses the compact layout only when the resource flag is set and the logo
            // provider has a drawable for the menu navigator. Otherwise it uses the standard
            // tabbed layout.
            NavigationMode.AUTO ->
                if (shouldUseCompact && appLogoProvider.appLogoDrawableForMenuTabNavigator != null) {
                    inflater.inflate(R.layout.m_library_swiper_compact, container, false)
                } else {
                    inflater.inflate(R.layout.m_library_swiper, container, false)
                }
        }
    }

    override fun onDestroy() {
        // dispose ends the bag for good. onDestroyView only clears it, so each new view can add
        // subscriptions again.
        disposeBag.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Clears the subscriptions tied to this view, such as the top-bar setup, and drops
        // references so the old view hierarchy is not kept alive.
        disposeBag.clear()
        viewPager?.removeOnPageChangeListener(toolbarAdjustingPageChangeListener)
        viewPager = null
        appBar = null
        librarySwiperViewController = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        librarySwiperViewController?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Sends again a "visible" event that arrived before the controller existed. It does this
        // before the controller's own onResume.
        if (pendingOnTabDidBecomeVisible) {
            onTabVisibilityChanged(true)
        }
        librarySwiperViewController?.onResume()
    }

    /**
     * If visible and the controller exists, it calls onSwiperDidAppear and clears the flag. If
     * visible with no controller, it only sets the flag. If hidden, it clears the flag and
     * forwards onSwiperDidDisappear.
     */
    override fun onTabVisibilityChanged(visible: Boolean) {
        if (visible) {
            librarySwiperViewController?.let {
                it.onSwiperDidAppear()
                pendingOnTabDidBecomeVisible = false
            } ?: run {
                pendingOnTabDidBecomeVisible = true
            }
        } else {
            pendingOnTabDidBecomeVisible = false
            librarySwiperViewController?.onSwiperDidDisappear()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // False when the profile or its config is missing.
        val hideHeaderOnScroll = userProfile?.appConfig?.hideHeaderOnScroll ?: false

        view.findViewById<ViewGroup>(R.id.library_top_bar)?.let {
            // Applied only if the inflated layout has a library_top_bar.
            it.enableHideBarOnScroll(hideHeaderOnScroll, true)
        }
        // Only button mode builds the top bar from config. Its subscription goes into disposeBag
        // and is cleared in onDestroyView.
        if (navigationMode() == NavigationMode.WITH_BUTTONS) {
            val topBarConfig = userProfile?.appConfig?.topBarConfig
            val logoPosition = userProfile?.appConfig?.appLogoPosition
                ?: AppLogoPosition.LEFT

            view.setupTopBarInView(
                originalView = null,
                config = topBarConfig,
                frontSectionButtons =
                    topBarConfig.frontSectionButtons(),
                title = TopBarTitleMode.Logo(logoPosition)
            )
                .manageMiniplayer()
                .disposeIn(disposeBag)
        }

        val viewPager =
                view.findViewById<ViewPager>(R.id.m_viewpager)!!
        // May be null, in which case the fragment runs without a controller and pause, resume and
        // visibility calls reach nothing.
        librarySwiperViewController = createViewPagerViewController(viewPager, hideHeaderOnScroll)
    }
    companion object {
        private const val TAB_IDS_KEY = "TAB_IDS_KEY"
        private const val TAB_GROUP_NAME_KEY = "TAB_GROUP_NAME_KEY"

        /**
         * Stores the tab IDs and group name in the arguments. onCreate and
         * createViewPagerViewController read them back, and groupName may be null.
         */
        fun create(tabs: ArrayList<String>, groupName: String?): LibrarySwiperFragment {
            val fragment = LibrarySwiperFragment()
            val arguments =
                Bundle().apply {
                    putStringArrayList(TAB_IDS_KEY, tabs)
                    putString(TAB_GROUP_NAME_KEY, groupName)
                }
            fragment.arguments = arguments
            return fragment
        }
    }
}

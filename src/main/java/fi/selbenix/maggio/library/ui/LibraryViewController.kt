/*
 * Builds the library screen's bottom tabs and sends deep navigation requests to the right tab and
 * swiper. At construction it turns the tab group configs into ITab entries. When there are no
 * groups it makes one swiper tab holding every configured tab plus bookmarks, downloads and
 * settings. It hands the tabs to a TabBarController with the remembered index and hides the bar
 * when groups are absent. Tab selections update the shared companion index, so the next controller
 * reopens that tab. showProduct and showTab select the group's bottom item by its position, then
 * post a request to the swiper scroller registered under the group's id.
 */
package fi.selbenix.maggio.library.ui

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomnavigation.BottomNavigationView

import fi.selbenix.common.ui.tabbar.ITab
import fi.selbenix.common.ui.tabbar.TabBarController
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.books.BooksContainerFragment
import fi.selbenix.maggio.library.localnews.LocalNews3000Fragment
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.model.TabGroupConfig
import fi.selbenix.maggio.library.model.groupIdOrDefault
import fi.selbenix.maggio.library.news.SearchNewsFragment
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfiguration

import java.util.UUID

class LibraryViewController(
    activity: Activity,
    fragmentManager: FragmentManager,
    private val bottomTabBar: BottomNavigationView,
    bottomTabBarConfiguration: BottomTabBarConfiguration,
    private val tabConfigs: List<TabConfiguration>,
    private val tabGroups: List<TabGroupConfig>?,
    private val containsIssues: Boolean
) : TabBarController.TabSelectionListener {

    private val assetPack = AssetPackHolder.assetPack

    private lateinit var tabBarController: TabBarController

    init {
        // The tab list must exist before the TabBarController, since its initial tab is picked
        // from it; coerceIn clamps the stored index, so a stored 4 with three tabs opens tabs[2].
        val tabs = tabsFromGroups()
        tabBarController = TabBarController(
            activity, fragmentManager, bottomTabBar, null, R.id.m_library_content_view,
            tabs, tabs[tabIndex.coerceIn(0, tabs.lastIndex)], this, true
        )

        // Without groups there is only the single swiper tab, so the bar is hidden rather than
        // configured.
        if (tabGroups == null) {
            bottomTabBar.visibility = View.GONE
        } else {
            bottomTabBarConfiguration.configureBottomTabBar(bottomTabBar)
        }
    }

    companion object {
        /**
         * Lives in the companion object, so it outlasts this controller and the next instance
         * reopens the last selected tab (the last tab when the next list is shorter).
         */
        private var tabIndex = 0
    }

    /**
     * Every configured identifier goes into one list, followed by reserved ids. "_bookmarks_" is
     * added only when a bookmarks provider value exists and the library contains issues,
     * "_downloads_" only with issues, and "_settings_" always.
     */
    private fun singleTabFromTabConfigs(): List<ITab> {
        val tabs = ArrayList(this.tabConfigs.map { tabConfiguration ->
            tabConfiguration.identifier
        })

        val bookmarksProvider = Provider.bookmarksProvider.value
        val bookmarksAvailable = bookmarksProvider?.value != null && this.containsIssues
        val downloadsAvailable = this.containsIssues
        if (bookmarksAvailable) {
            tabs.add("_bookmarks_")
        }
        if (downloadsAvailable) {
            tabs.add("_downloads_")
        }

        tabs.add("_settings_")

        // Without tab groups, all tabs are shown in one swiper
        return listOf(object : ITab {
            override val identifierInfo: ITab.IdentifierInfo? = null

            override val id: Int = 0

            override val localInfo: ITab.LocalInfo = ITab.LocalInfo("", ColorDrawable(0))

            override fun fragment(): Fragment = LibrarySwiperFragment.create(tabs, null)
        })
    }

    private fun tabsFromGroups(): List<ITab> {
        val tabGroups = this.tabGroups
        if (tabGroups == null) {
            return singleTabFromTabConfigs()
        }

        // A group's list position becomes its ITab id, which is also the bottom bar item id
        // selected by showProduct and showTab and the value onTabSelected stores.
        return tabGroups.mapIndexed { index, config ->
            object : ITab {
                override val identifierInfo: ITab.IdentifierInfo? = null

                override val id: Int = index

                // The icon falls back to a transparent ColorDrawable when there is no asset pack
                // or no drawable.
                override val localInfo: ITab.LocalInfo =
                    ITab.LocalInfo(config.name, assetPack?.getDrawable(config.icon) ?: ColorDrawable(0))

                override fun fragment(): Fragment {

                    // A GROUP with null tabs gets an empty swiper and BOOKS with null booksTabs an
                    // empty list; a SEARCH group must carry a searchBaseUrl, as the !! throws
                    // otherwise.
                    return when (config.type) {
                        TabGroupConfig.Type.GROUP -> LibrarySwiperFragment.create(config.tabs ?: arrayListOf(), config.name)
                        TabGroupConfig.Type.EDITABLE_FEED -> LocalNews3000Fragment.create(config.name)
                        TabGroupConfig.Type.SEARCH -> SearchNewsFragment.create(config.searchBaseUrl!!, config.name)
                        TabGroupConfig.Type.BOOKS -> BooksContainerFragment.create(config.booksTabs ?: listOf())
                    }
                }
            }
        }.toMutableList()
    }

    fun onDestroyView() {
        tabBarController.onDestroyView()
    }

    override fun onTabSelected(activity: Activity, tab: ITab) {
        tabIndex = tab.id
    }

    fun showProduct(productId: String, scrollToId: UUID, callback: () -> Unit) {

        // Config list order decides: the first entry whose productTag, productTags or
        // secondaryProductTags holds the id is used.
        val tab = tabConfigs.firstOrNull {
            it.productTag == productId
                || it.productTags?.contains(productId) ?: false
                || it.secondaryProductTags?.contains(productId) ?: false
        }

        // With no matching tab or no identifier, the callback runs at once; otherwise it is handed
        // to the swiper scroller.
        tab?.identifier?.let { tabId ->
            val group = tabGroups?.firstOrNull {
                it.tabs?.contains(tabId) ?: false
            }
            group?.let {
                // Selecting by index works because group ids equal their positions in tabGroups.
                val index = tabGroups?.indexOf(it) ?: 0
                bottomTabBar.selectedItemId = index
            }

            // A tab outside every group, as in the single-swiper layout, is looked up under the id
            // groupIdOrDefault gives for a null name.
            bottomTabBar.post { AutomaticNavigationController.swiperScrollers[groupIdOrDefault(group?.name)]?.showTabFor(tabId, scrollToId, callback) }
            return
        }
        callback()
    }

    fun showTab(tabId: String) {

        val group = tabGroups?.firstOrNull {
            it.tabs?.contains(tabId) ?: false
        }

        group?.let {
            val index = tabGroups?.indexOf(it) ?: 0
            bottomTabBar.selectedItemId = index
        }

        // Posted: the group's swiper registers its scroller once resumed, which a just opened
        // library screen has not done yet.
        bottomTabBar.post { AutomaticNavigationController.swiperScrollers[groupIdOrDefault(group?.name)]?.showTabFor(tabId) }
    }
}

/*
 * Supplies a view pager's pages from an array of tab configurations, together with separate
 * settings for the bookmarks, downloads and settings tabs. setTabConfigurations stores new
 * configurations, refreshes the pager, then tells the listener whether the tabs changed after the
 * first set. For each position, the pager's getItem builds a fragment whose kind depends on the
 * tab: a reserved identifier, latest editions, news, web, product, springboard or a blank
 * fallback. Created fragments are kept in registeredFragments by position until destroyItem
 * removes them. On a refresh, getItemPosition(Any) decides whether an existing fragment keeps its
 * page, and tabTitleProvider gives a tab bar the count, titles, title views and left/center/right
 * grouping.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import fi.selbenix.common.Log
import fi.selbenix.common.analytics.UrlAnalyticsDecoratorHolder
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration
import fi.selbenix.maggio.library.model.SpringboardConfig
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.News3000Fragment
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.editions.bookmarks.EditionBookmarksFragment
import fi.selbenix.maggio.library.ui.editions.downloads.DownloadedEditionsFragment
import fi.selbenix.maggio.library.ui.editions.latesteditions.LatestEditionsFragment
import fi.selbenix.maggio.library.ui.editions.latesteditions.LatestEditionsFragmentConfig
import fi.selbenix.maggio.library.ui.editions.product.EditionsProductFragment
import fi.selbenix.maggio.library.ui.editions.springboard.EditionsSpringboardFragment
import fi.selbenix.maggio.library.ui.tabs.TabGroup
import fi.selbenix.maggio.library.ui.tabs.TabTitleProvider
import fi.selbenix.maggio.library.util.LocaleContext

/**
 * isEditionsEnabled gates every editions fragment: when it is false, the bookmarks, downloads,
 * latest, product and springboard builders throw IllegalStateException, so any configuration
 * holding those tabs needs it set to true.
 */
class LibraryPageAdapter(
    private val localeContext: LocaleContext,
    fm: FragmentManager,
    private val context: Context,
    private val listener: Callbacks,
    private val groupId: String,
    private var isEditionsEnabled: Boolean,
) : FragmentStatePagerAdapter(fm) {

    /**
     * onPagesChanged gets false for the first configuration set and for any later set that equals
     * the current one.
     */
    interface Callbacks {
        fun onPagesChanged(changed: Boolean)
    }

    private var itemIdentifierStart = 0
    private var tabConfigurations: Array<TabConfiguration>? = null
    private var specialTabConfigurations: SpecialTabsConfiguration? = null
    /**
     * Maps page position to the fragment getItem created for it; getFragmentAt reads it and
     * returns null for positions whose fragment was destroyed or never registered.
     */
    private val registeredFragments = SparseArray<Fragment>()
    /**
     * Stays true until the first setTabConfigurations call finishes, so that call never reports a
     * change.
     */
    private var firstTabsSet = true
    val tabTitleProvider = object : TabTitleProvider {
        override val count: Int
            get() = this@LibraryPageAdapter.count

        // Special tabs fall back to pinning 2 (right) when their special configuration or entry is
        // missing. Ordinary tabs use their own pinning, and an index past the array ends up in the
        // center group.
        override fun getTabGroup(index: Int): TabGroup {
            if (positionIsBookmarks(index)) {
                return pinningToTabGroup(specialTabConfigurations?.bookmarks?.pinning ?: 2)
            } else if (positionIsDownloads(index)) {
                return pinningToTabGroup(specialTabConfigurations?.downloads?.pinning ?: 2)
            } else if (positionIsSettings(index)) {
                return pinningToTabGroup(specialTabConfigurations?.settings?.pinning ?: 2)
            }

            // The property is copied to a local so the null check smart-casts; a mutable property
            // cannot be smart-cast.
            val tabConfigurations = tabConfigurations
            if (tabConfigurations != null && index < tabConfigurations.size) {
                return pinningToTabGroup(tabConfigurations[index].getPinning())
            }
            return TabGroup.TAB_GROUP_CENTER
        }

        override fun getTitle(index: Int): String {
            return this@LibraryPageAdapter.getPageTitle(index).toString()
        }

        override fun getTitleView(index: Int): View {
            return this@LibraryPageAdapter.getViewForIndex(index)
        }
    }

    /**
     * Linear search by identifier that returns the first matching index, or POSITION_NONE when no
     * configurations are set or no tab matches.
     */
    fun getItemPosition(tabIdentifier: String): Int {
        val tabConfigurations = tabConfigurations ?: return POSITION_NONE
        for (i in 0 until tabConfigurations.size) {
            val tab = tabConfigurations[i]
            if (tabIdentifier == tab.identifier) {
                return i
            }
        }
        return POSITION_NONE
    }

    /**
     * Returning POSITION_NONE makes the pager drop the existing fragment and call getItem again
     * for that page. Fragments implementing TabConfigEquality keep their page only while the tab
     * configuration at their stored position still matches them. Any other fragment type is made
     * again.
     */
    override fun getItemPosition(fragment: Any): Int {

        // Special fragments are found again by reserved identifier, so they follow their tab when
        // it moves. For example, settings moved from index 4 to 2 returns 2, and settings removed
        // returns POSITION_NONE.
        if (fragment is SettingsPageFragment) {
            return indexOfFragmentById("_settings_")
        }
        if (fragment is EditionBookmarksFragment) {
            return indexOfFragmentById("_bookmarks_")
        }
        if (fragment is DownloadedEditionsFragment) {
            return indexOfFragmentById("_downloads_")
        }

        val tabConfigurations = tabConfigurations
        if (tabConfigurations != null) {
            if (tabConfigurations.isEmpty()) {
                Log.warn("asked for position of ProductsFragment when no products loaded?, fragment: $fragment")
                return POSITION_NONE
            }

            // Such a fragment keeps its stored position only while the configuration at that index
            // still matches it; otherwise it is rebuilt.
            if (fragment is TabConfigEquality) {
                val fragmentPosition = fragment.position

                if (fragmentPosition >= tabConfigurations.size) {
                    Log.warn("Fragment does not have an associated tab configuration")
                    return POSITION_NONE
                } else if (!fragment.matches(tabConfigurations[fragmentPosition])) {
                    return POSITION_NONE
                }

                return fragmentPosition
            } else {
                // A page of no known type (the blank fallback page) is made again.
                return POSITION_NONE
            }
        }

        // Reached before any configurations have been set.
        return POSITION_NONE
    }

    /**
     * Special tabs are entries of the same array under reserved identifiers, so they are included
     * in this count.
     */
    override fun getCount(): Int = tabConfigurations?.size ?: 0

    /**
     * Checks run in a fixed order: reserved identifiers, then mainProductTags, news, contentUrl,
     * product tags and springboard. A tab with several of these set gets the first match, and null
     * means no kind applied.
     */
    private fun createFragment(position: Int): Fragment? =
        if (positionIsBookmarks(position)) {
            makeBookmarks()
        } else if (positionIsDownloads(position)) {
            makeDownloads()
        } else if (positionIsSettings(position)) {
            SettingsPageFragment.newInstance()
        } else {
            val tabConfigurations = tabConfigurations
            val tab = tabConfigurations?.get(position)
            if (tab != null) {
                if (tab.mainProductTags != null) {
                    makeLatestIssuesFragment(position, tab)
                } else if (tab.isNewsTab) {
                    // A news tab must carry newsFeedConfig; without it, the !! throws
                    // NullPointerException.
                    val newsFeedConfig = tab.newsFeedConfig!!
                    News3000Fragment.newInstance(
                        position,
                        newsFeedConfig,
                        groupId,
                        tab.name,
                    )
                } else {
                    if (tab.contentUrl != null) {
                        // With no decorator installed, or when it returns null, the undecorated
                        // URL is used.
                        val url = UrlAnalyticsDecoratorHolder.decorator()?.decorateUrl(tab.contentUrl) ?: tab.contentUrl
                        WebFragment.createWebFragment(
                            url,
                            position,
                            NavigationSource.SectionFront(tab.name),
                            false,
                            tab.urlContentTokenFragmentKey,
                        )
                    } else {
                        val productTags = tab.getProductTags()

                        if (productTags != null) {
                            makeProductFragment(position, productTags)
                        } else {
                            val springboardConfig = tab.getSpringboardConfig()
                            if (springboardConfig != null) {
                                // The springboard receives the whole array because it must resolve
                                // which tabs carry its product tags.
                                makeSpringboardFragment(position, tabConfigurations!!, springboardConfig)
                            } else {
                                null
                            }
                        }
                    }
                }
            } else {
                null
            }
        }

    /**
     * Yields at most one entry per springboard tag, in the order of the config's tags, and skips
     * tags that no tab carries. Entries can repeat: tags [a, b] with one tab holding {a, b} give
     * two entries for that tab.
     */
    private fun getSpringboardTabs(
        config: SpringboardConfig,
        configurations: Array<TabConfiguration>,
    ): List<SpringboardTab> {

        // Each springboard product tag maps to the first tab whose product tags contain it.
        val springboardTabs = mutableListOf<SpringboardTab>()
        config.productTags.forEach { productTag ->
            for (tab in configurations) {
                tab.getProductTags()?.let { productTags ->
                    if (productTags.contains(productTag)) {
                        springboardTabs.add(
                            SpringboardTab(tab.identifier, productTags),
                        )
                        // This label only ends the search for the current tag; the next tag is
                        // still searched.
                        return@forEach
                    }
                }
            }
        }

        return springboardTabs
    }

    /**
     * A special tab with a configured title gets a plain TextView. Otherwise it gets an ImageView
     * with the asset pack icon, falling back to the bundled drawable. Ordinary tabs get a
     * TextView, and no text is set here.
     */
    private fun getViewForIndex(position: Int): View {
        val resources = context.resources
        val assetPack = AssetPackHolder.assetPack
        return if (positionIsBookmarks(position)) {
            if (specialTabConfigurations != null && specialTabConfigurations!!.bookmarks != null && specialTabConfigurations!!.bookmarks!!.title != null) {
                TextView(context)
            } else {
                val bookmarkView = ImageView(context)
                val bookmarkDrawable = assetPack?.getDrawable("bookmark-tabbar-icon.png")
                if (bookmarkDrawable != null) {
                    bookmarkView.setImageDrawable(bookmarkDrawable)
                } else {
                    bookmarkView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_bookmark_black_24dp, null))
                }
                bookmarkView
            }
        } else if (positionIsDownloads(position)) {
            if (specialTabConfigurations != null && specialTabConfigurations!!.downloads != null && specialTabConfigurations!!.downloads!!.title != null) {
                TextView(context)
            } else {
                val downloadsView = ImageView(context)
                val downloadsDrawable = assetPack?.getDrawable("archive-tabbar-icon.png")
                if (downloadsDrawable != null) {
                    downloadsView.setImageDrawable(downloadsDrawable)
                } else {
                    downloadsView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_archive_black_24dp, null))
                }
                downloadsView
            }
        } else if (positionIsSettings(position)) {
            if (specialTabConfigurations != null && specialTabConfigurations!!.settings != null && specialTabConfigurations!!.settings!!.title != null) {
                TextView(context)
            } else {
                val settingsView = ImageView(context)
                val settingsDrawable = assetPack?.getDrawable("settings-tabbar-icon.png")
                if (settingsDrawable != null) {
                    settingsView.setImageDrawable(settingsDrawable)
                } else {
                    settingsView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_settings_black_24dp, null))
                }
                settingsView
            }
        } else {
            TextView(context)
        }
    }

    /**
     * indexOfFirst's -1 for "not found" is turned into POSITION_NONE, the value the pager expects
     * for a dropped page.
     */
    private fun indexOfFragmentById(identfier: String): Int {
        if (tabConfigurations != null) {
            var index = tabConfigurations?.indexOfFirst {
                it.identifier == identfier
            } ?: -1
            if (index == -1) {
                index = POSITION_NONE
            }
            return index
        }

        return POSITION_NONE
    }

    private fun makeBookmarks(): Fragment {
        if (!isEditionsEnabled) {
            throw IllegalStateException("Editions SDK is not enabled")
        }

        return EditionBookmarksFragment()
    }

    private fun makeDownloads(): Fragment {
        if (!isEditionsEnabled) {
            throw IllegalStateException("Editions SDK is not enabled")
        }

        return DownloadedEditionsFragment()
    }

    private fun makeLatestIssuesFragment(position: Int, tab: TabConfiguration): Fragment {
        if (!isEditionsEnabled) {
            throw IllegalStateException("Editions SDK is not enabled")
        }

        return LatestEditionsFragment.newInstance(
            LatestEditionsFragmentConfig(
                mainProductTags = tab.mainProductTags!!.toList(),
                secondaryProductTags = tab.secondaryProductTags?.toList(),
                publishDateAdditionalSecondaryProductTags = tab.publishDateAdditionalSecondaryProductTags?.toList(),
                publishDateTimezone = tab.publishDateTimezone,
            ),
            position,
        )
    }

    private fun makeProductFragment(position: Int, productTags: Array<String>): Fragment {
        if (!isEditionsEnabled) {
            throw IllegalStateException("Editions SDK is not enabled")
        }

        return EditionsProductFragment.newInstance(
            productTags,
            position,
        )
    }

    private fun makeSpringboardFragment(
        position: Int,
        tabConfigurations: Array<TabConfiguration>,
        springboardConfig: SpringboardConfig,
    ): Fragment {
        // The springboard tabs are computed before the editions check, so this work happens even
        // when the method then throws.
        val springboardTabs = getSpringboardTabs(springboardConfig, tabConfigurations)

        if (!isEditionsEnabled) {
            throw IllegalStateException("Editions SDK is not enabled")
        }

        return EditionsSpringboardFragment.newInstance(
            springboardConfig,
            springboardTabs,
            position,
        )
    }

    /**
     * Pinning 0 maps to center, 1 to left and 2 to right; any other value falls back to center.
     */
    private fun pinningToTabGroup(pinning: Int): TabGroup {
        return when (pinning) {
            0 -> TabGroup.TAB_GROUP_CENTER
            1 -> TabGroup.TAB_GROUP_LEFT
            2 -> TabGroup.TAB_GROUP_RIGHT
            else -> TabGroup.TAB_GROUP_CENTER
        }
    }

    private fun positionIsBookmarks(position: Int): Boolean {
        return positionIsId(position, "_bookmarks_")
    }

    private fun positionIsDownloads(position: Int): Boolean {
        return positionIsId(position, "_downloads_")
    }

    /**
     * Returns false when configurations are null or empty. Otherwise it indexes directly, so the
     * position must be inside the array or ArrayIndexOutOfBoundsException is thrown.
     */
    private fun positionIsId(position: Int, id: String): Boolean {
        val tabConfigurations = tabConfigurations ?: return false
        return if (tabConfigurations.isEmpty()) {
            false
        } else {
            tabConfigurations[position].identifier == (id)
        }
    }

    private fun positionIsSettings(position: Int): Boolean {
        return positionIsId(position, "_settings_")
    }

    /**
     * Configurations are kept; this only asks the pager to call getItemPosition again for its live
     * fragments.
     */
    fun clear() {
        try {
            notifyDataSetChanged()
        } catch (e: IllegalStateException) {
            // Updating the pager may fail with IllegalStateException; it is ignored.
        }
    }

    /**
     * The entry is removed after super so getFragmentAt stops returning a fragment the pager has
     * destroyed.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        registeredFragments.remove(position)
    }

    fun getFragmentAt(position: Int): Fragment? {
        return registeredFragments[position]
    }

    /**
     * When createFragment returns null, a blank Fragment is returned unregistered. getFragmentAt
     * then yields null for it, and getItemPosition returns POSITION_NONE, so it is rebuilt on each
     * refresh.
     */
    override fun getItem(position: Int): Fragment {
        val fragment: Fragment? = createFragment(position)
        fragment?.let {
            // Remember the created fragment so it can be looked up by position
            registeredFragments.put(position, it)
        }
        return fragment ?: Fragment()
    }

    /**
     * Special tabs use their configured title, or else a localized default. Ordinary tabs use
     * their name, or "" when the name is null or the position is out of range; the out-of-range
     * case also logs an error.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return if (positionIsBookmarks(position)) {
            specialTabConfigurations?.bookmarks?.title ?: localeContext.getString(R.string.ui_tab_title_bookmarks)
        } else if (positionIsDownloads(position)) {
            specialTabConfigurations?.downloads?.title ?: localeContext.getString(R.string.ui_tab_title_downloads)
        } else if (positionIsSettings(position)) {
            specialTabConfigurations?.settings?.title ?: localeContext.getString(fi.selbenix.maggio.library.standalone.R.string.ui_menu_title_settings)
        } else {
            val tabConfigurations = tabConfigurations ?: return ""
            if (position < 0 || position >= tabConfigurations.size) {
                Log.error("Postion out of tabConfigurations bound")
                return ""
            } else if (tabConfigurations.isEmpty()) {
                return ""
            }
            tabConfigurations[position].name ?: ""
        }
    }

    /**
     * Tabs count as changed when the arrays differ element by element or the special
     * configurations are unequal. The very first call, where the stored array is still null,
     * always counts as changed.
     */
    fun setTabConfigurations(tabConfigurations: Array<TabConfiguration>, specialTabConfigurations: SpecialTabsConfiguration) {
        val tabsChanged = (!this.tabConfigurations.contentEquals(tabConfigurations) ||
            (this.specialTabConfigurations != specialTabConfigurations))
        val existingTabConfigurationCount = this.tabConfigurations?.size ?: 0
        if (tabsChanged) {
            // itemIdentifierStart grows by the previous tab count on each change: for example, 6
            // existing tabs followed by a different set raises it by 6.
            this.itemIdentifierStart += existingTabConfigurationCount
        }

        this.tabConfigurations = tabConfigurations
        this.specialTabConfigurations = specialTabConfigurations

        // The pager is refreshed before the listener runs, so the listener sees the pages built
        // from the new configurations.
        notifyDataSetChanged()
        listener.onPagesChanged(firstTabsSet.not() && tabsChanged)

        firstTabsSet = false
    }
}

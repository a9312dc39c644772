package fi.selbenix.maggio.library.ui.tabs

import android.view.View

/**
 * The pages of a pager as the tab bars show them: a title or a view per page, and the group (left,
 * center or right) that each tab is pinned to.
 */
interface TabTitleProvider {
    val count: Int

    fun getTabGroup(index: Int): TabGroup

    fun getTitle(index: Int): String

    fun getTitleView(index: Int): View
}

/*
 * Drives the tab list inside the drawer. It gives the RecyclerView an adapter built from the title
 * provider and adds extra spacing where one tab group ends. It keeps the drawer locked closed
 * except while it is open. Picking an item passes its position to the callback and then closes the
 * drawer. openDrawer scrolls to the given tab before opening. The lock mode follows the open and
 * close events this class receives as a drawer listener.
 */
package fi.selbenix.maggio.library.ui.tabs

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.maggio.library.standalone.R

internal class TabListManager(private val listView: RecyclerView, private val drawerLayout: DrawerLayout, private val tabTitleProvider: TabTitleProvider, layoutInflater: LayoutInflater, private val callback: (Int) -> Unit) : DrawerLayout.DrawerListener {
    private val listAdapter: TabListAdapter

    init {
        listAdapter = TabListAdapter(tabTitleProvider, layoutInflater) { position ->
            callback(position)

            closeDrawer()
        }

        // The decoration is added only when the list has none, so building another manager for the
        // same list does not stack the spacing.
        if (listView.itemDecorationCount == 0) {
            listView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val itemCount = tabTitleProvider.count
                    val position = parent.getChildAdapterPosition(view)

                    // The last item never gets an offset. Example with groups A, A, B: item 0 gets
                    // 0, item 1 gets the group spacing, and item 2 is left as it is. Groups are
                    // compared by identity.
                    if (position < itemCount - 1) {
                        if (tabTitleProvider.getTabGroup(position) !== tabTitleProvider.getTabGroup(position + 1)) {
                            outRect.bottom = parent.context.resources.getDimension(R.dimen.m_list_news_toc_vertical_group_spacing_margin).toInt()
                        } else {
                            outRect.bottom = 0
                        }
                    }
                }
            })
        }
        listView.adapter = listAdapter
        drawerLayout.addDrawerListener(this)
        // Locked closed blocks swipe gestures, but DrawerLayout still allows openDrawer to open
        // the drawer from code.
        setAllowSwipe(false)
    }

    private fun closeDrawer() {
        if (drawerLayout.isDrawerOpen(listView)) {
            drawerLayout.closeDrawer(listView)
        }
    }

    private fun setAllowSwipe(allowSwipe: Boolean) {
        if (allowSwipe) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    /**
     * While the drawer is open, unlocking lets the user swipe it shut. Closing it locks it again.
     */
    override fun onDrawerOpened(drawerView: View) {
        setAllowSwipe(true)
    }

    override fun onDrawerClosed(drawerView: View) {
        setAllowSwipe(false)
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    fun openDrawer(position: Int) {
        // Scrolling happens before opening so the current tab is already in view when the drawer
        // appears.
        listView.scrollToPosition(position)
        if (!drawerLayout.isDrawerOpen(listView)) {
            drawerLayout.openDrawer(listView)
        }
    }
}

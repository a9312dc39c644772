/*
 * A drawer layout that acts as a tab navigator. A top bar shows the app logo on page 0 or the
 * current page's title on other pages, and a menu button opens a side drawer that lists the tabs.
 * onFinishInflate binds the child views that every other method uses. setViewPager makes page
 * selections update the title. setTabTitleProvider builds the TabListManager, which fills the
 * drawer and moves the pager to the tab the user picks. Tapping the title or the logo calls the
 * scroll-to-top listener.
 */
package fi.selbenix.maggio.library.ui.tabs

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.view.TapToScrollToTopListener

internal class MenuTabNavigator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : DrawerLayout(context, attrs, defStyleAttr), TabNavigator {
    private lateinit var toolbar: View
    private lateinit var menuButton: ImageButton
    private lateinit var tabsListView: RecyclerView
    private lateinit var tabTitleView: TextView
    private lateinit var tabTitleImageView: ImageView

    private lateinit var tabListManager: TabListManager

    private var viewPager: ViewPager? = null
    private var colorizeAppLogo: Boolean = false
    private var tabTitleProvider: TabTitleProvider? = null
    private var topScrollListener: TapToScrollToTopListener? = null
    private var appLogo: Drawable? = null

    /**
     * Page 0 shows the logo even when no title provider is set. On other pages, a missing provider
     * returns early and leaves whatever was showing before.
     */
    private fun showTitle(position: Int) {
        if (position == 0) {
            tabTitleImageView.visibility = View.VISIBLE
            tabTitleView.visibility = View.GONE
            tabTitleImageView.setImageDrawable(appLogo)
        } else {
            if (tabTitleProvider == null) return
            tabTitleImageView.visibility = View.GONE
            tabTitleView.visibility = View.VISIBLE
            tabTitleView.text = tabTitleProvider!!.getTitle(position)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The !! calls fail at inflation if the layout lacks any of these ids. Later methods read
        // these lateinit views without checks.
        toolbar = findViewById<View>(R.id.library_top_bar)!!
        menuButton = findViewById<ImageButton>(R.id.m_tabs_toc_button)!!
        tabsListView = findViewById<RecyclerView>(R.id.m_tabs_toc_list_view)!!
        tabTitleView = findViewById<TextView>(R.id.m_tab_title_view)!!
        tabTitleImageView = findViewById<ImageView>(R.id.m_tab_title_image_view)!!
        tabTitleView.setOnClickListener {
            topScrollListener?.onTapToScrollToTop()
        }
        tabTitleImageView.setOnClickListener {
            topScrollListener?.onTapToScrollToTop()
        }
        tabsListView.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
    }

    /**
     * This only stores the values. The logo is shown on the next showTitle call, and the tint
     * choice is applied on the next setTheme call, so call this before both.
     */
    fun setAppLogo(appLogo: Drawable, colorizeAppLogo: Boolean) {
        this.colorizeAppLogo = colorizeAppLogo
        this.appLogo = appLogo
    }

    /**
     * When no pager has been set yet, the listener is silently dropped, so setViewPager must be
     * called first.
     */
    override fun setOnPageChangeListener(onPageChangeListener: ViewPager.OnPageChangeListener) {
        viewPager?.addOnPageChangeListener(onPageChangeListener)
    }

    override fun setTabTitleProvider(tabTitleProvider: TabTitleProvider) {
        this.tabTitleProvider = tabTitleProvider
        // Each call creates a new manager for the same list view. When the user picks a tab, the
        // callback scrolls the pager to that position with animation.
        tabListManager = TabListManager(tabsListView, this, tabTitleProvider, LayoutInflater.from(context)) { position ->
            viewPager?.setCurrentItem(position, true)
        }
        // Without a pager, the drawer scrolls to position 0.
        menuButton.setOnClickListener { tabListManager.openDrawer(viewPager?.currentItem ?: 0) }
        // Without a pager, position 0 is used, so the logo is shown.
        showTitle(viewPager?.currentItem ?: 0)
    }

    override fun setTapToScrollToTopListener(listener: TapToScrollToTopListener) {
        topScrollListener = listener
    }

    override fun setTheme(theme: TabNavigatorTheme) {
        toolbar.setBackgroundColor(theme.backgroundColor)
        menuButton.setColorFilter(theme.selectedIndicatorColor)
        tabTitleView.setTextColor(theme.selectedItemTitleStyle.color.colorForCurrentTheme(context))
        tabTitleView.typeface = theme.selectedItemTitleStyle.typeface
        tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.selectedItemTitleStyle.textSizeSP)
        // The tint choice depends on colorizeAppLogo, which setAppLogo must have set before this
        // call.
        if (colorizeAppLogo) {
            tabTitleImageView.setColorFilter(theme.selectedItemTitleStyle.color.colorForCurrentTheme(context))
        } else {
            tabTitleImageView.clearColorFilter()
        }
    }

    override fun setViewPager(viewPager: ViewPager) {
        // Returning on the same pager stops a second title listener from being added. A different
        // pager gets its own listener, and the previous pager keeps the one it already had.
        if (viewPager == this.viewPager) {
            return
        }

        // The title changes only on later selections. The title for the current page is set by
        // setTabTitleProvider.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showTitle(position)
            }
        })

        this.viewPager = viewPager
    }
}

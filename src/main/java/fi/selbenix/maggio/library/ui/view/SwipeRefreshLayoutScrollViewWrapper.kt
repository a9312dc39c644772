package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * A pull starts a refresh only when the tracked scroll view is at scrollY 0. With no view set,
 * pulling never refreshes.
 */
class SwipeRefreshLayoutScrollViewWrapper
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    SwipeRefreshLayout(context, attrs) {

    /** The ScrollView to track */
    var scrollView: NestedScrollView? = null

    /** Returns [true] if the tracked child can scroll up (or none is set), otherwise [false]. */
    override fun canChildScrollUp(): Boolean = if (scrollView != null) scrollView?.scrollY != 0 else true
}

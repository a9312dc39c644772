package fi.selbenix.common.webview

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A WebView that takes part in nested scrolling (a collapsing toolbar follows its vertical drags),
 * and reports when the page is at a horizontal edge, so that an outer pager may take the swipe.
 */
open class NestedScrollWebView(context: Context) : WebView(context), HorizontalScrollObserver {
    private val allowHorizontal = MutableStateFlow(true)
    override val allowHorizontalScroll: StateFlow<Boolean> = allowHorizontal
    private val consumed = IntArray(2)
    private val offset = IntArray(2)
    private var lastY = 0

    init {
        isNestedScrollingEnabled = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val y = event.rawY.toInt()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = y
                allowHorizontal.value = true
                startNestedScroll(View.SCROLL_AXIS_VERTICAL)
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = lastY - y
                lastY = y
                if (dispatchNestedPreScroll(0, dy, consumed, offset)) return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopNestedScroll()
        }
        return super.onTouchEvent(event)
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        val oldScrollX = this.scrollX
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        if (scrollX != oldScrollX || clampedX) allowHorizontal.value = clampedX
    }
}

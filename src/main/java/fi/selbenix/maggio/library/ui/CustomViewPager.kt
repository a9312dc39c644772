/*
 * ViewPager subclass that wraps both touch entry points in the same guard.
 */
package fi.selbenix.maggio.library.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import fi.selbenix.common.Log

// Exceptions thrown by the pager's touch handling are logged and the event is treated as unhandled.
class CustomViewPager : ViewPager {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Returning false here means the pager does not intercept, so the event goes on to child
     * views.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(event)
        } catch (e: Exception) {
            Log.error(e)
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return try {
            // A failed touch is treated as unconsumed, so the pager neither scrolls nor claims the
            // gesture.
            super.onTouchEvent(event)
        } catch (e: Exception) {
            Log.error(e)
            false
        }
    }
}

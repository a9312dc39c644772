/*
 * Wraps ViewPager with one flag, set by setSwipeEnabled; while the flag is off, the pager neither
 * intercepts nor handles touches.
 */
package fi.selbenix.swiper

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * The swiper's view pager, whose swiping can be turned off.
 */
class SwiperViewPager(context: Context) : ViewPager(context) {
    private var isSwipeEnabled = true

    fun setSwipeEnabled(isEnabled: Boolean) {
        isSwipeEnabled = isEnabled
    }

    /**
     * The && short-circuits, so while swiping is off the superclass never sees the event and the
     * children keep every gesture.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        isSwipeEnabled && super.onInterceptTouchEvent(event)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = isSwipeEnabled && super.onTouchEvent(event)
}

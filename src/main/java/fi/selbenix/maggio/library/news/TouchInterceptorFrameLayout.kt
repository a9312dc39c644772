/*
 * Lets a tapHandler see a quick down-up touch before the child views do, and take the gesture from
 * them if the handler returns true.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

class TouchInterceptorFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    private var startClickTime: Long = 0

    var tapHandler: ((MotionEvent) -> Boolean)? = null

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean =
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // The down time is the start of the window that the up event is checked against.
            startClickTime = System.currentTimeMillis()
            super.onInterceptTouchEvent(ev)
        } else {
            // The window is three tap timeouts, so a 100 ms tap timeout allows 300 ms between down
            // and up.
            if (ev?.action == MotionEvent.ACTION_UP &&
                System.currentTimeMillis() - startClickTime < ViewConfiguration.getTapTimeout() * 3
            ) {
                // With no handler set this is false, so the children keep the event.
                tapHandler?.invoke(ev) ?: false
            } else {
                super.onInterceptTouchEvent(ev)
            }
        }
}

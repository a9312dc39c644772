package fi.selbenix.maggio.library.ui.editions.product

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Applies one snap mode to both axes. It does nothing if no layout manager is set.
 */
public fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
    val horizontalSnapPreference = snapMode
    val verticalSnapPreference = snapMode
    val smoothScroller = object : LinearSmoothScroller(context) {
        override fun getHorizontalSnapPreference(): Int = horizontalSnapPreference
        override fun getVerticalSnapPreference(): Int = verticalSnapPreference
    }

    smoothScroller.targetPosition = position
    layoutManager?.startSmoothScroll(smoothScroller)
}

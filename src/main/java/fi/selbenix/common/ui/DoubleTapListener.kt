/*
 * Callback given a double tap's MotionEvent; a Kotlin lambda can implement it.
 */
package fi.selbenix.common.ui

import android.view.MotionEvent

fun interface DoubleTapListener {
    fun onDoubleTap(event: MotionEvent): Boolean
}

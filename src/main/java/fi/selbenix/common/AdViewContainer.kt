package fi.selbenix.common

import android.view.View

/** One ad slot's view: loads its ad, and follows the slot's visibility. */
interface AdViewContainer {
    /** The ad's view once it has loaded, else null. */
    val view: View?
    fun load(callback: () -> Unit)
    fun preload(callback: () -> Unit)
    fun didAppear()
    fun didDisappear()
    fun dispose()
}

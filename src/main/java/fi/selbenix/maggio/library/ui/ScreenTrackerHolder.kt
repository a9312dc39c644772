/*
 * Holds a single ScreenTracker; the JvmName frees getScreenTracker() for the explicit accessor.
 */
package fi.selbenix.maggio.library.ui

/** The app's one ScreenTracker. */
object ScreenTrackerHolder {
    @get:JvmName("screenTrackerValue")
    val screenTracker = ScreenTracker()

    fun getScreenTracker(): ScreenTracker = screenTracker
}

package fi.selbenix.maggio.library.ui

/** The FrontTabTracker of each section swiper, by tab group id. */
object FrontTabTrackerHolder {
    @get:JvmName("frontTabTrackersValue")
    val frontTabTrackers: MutableMap<String, FrontTabTracker> = mutableMapOf()

    fun getFrontTabTrackers(): MutableMap<String, FrontTabTracker> = frontTabTrackers
}

package fi.selbenix.maggio.library.ui

/**
 * The resumed section swipers by tab group id, through which programmatic navigation
 * (goToTab, showProduct) reaches a page.
 */
object AutomaticNavigationController {
    val swiperScrollers: MutableMap<String, SwiperScroller> = mutableMapOf()
}

package fi.selbenix.maggio.library.ui

/**
 * A library page that can scroll back to its top (a tap on the current tab, the logo).
 */
interface ScrollableFragment {
    fun resetScroll()
}

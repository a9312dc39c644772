package fi.selbenix.maggio.library.ui.view

/**
 * Told when the user taps the tab bar's current title, to scroll the current page back to its top.
 */
fun interface TapToScrollToTopListener {
    fun onTapToScrollToTop()
}

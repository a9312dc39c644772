package fi.selbenix.maggio.library.ui

/** The top bar's button ids that toggle (drawn selected or not). */
object TopBarButtonIds {
    fun isToggleButton(buttonId: String): Boolean = buttonId == "Bookmark"
}

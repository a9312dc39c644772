package fi.selbenix.common.ui.tabbar

/** Whether the tabbed library screen is the one shown; back presses go to its tabs only then. */
object LibraryVisibilityTracker {
    @JvmStatic
    var libraryVisible = true

    @JvmStatic
    fun isLibraryVisible() = libraryVisible
}

package fi.selbenix.booklibraryui

/** The book library's top-level screens. */
enum class Tab(val navigationId: Int, val title: String) {
    FEATURED(R.id.booklibraryui_navigation_featured, "Featured"),
}

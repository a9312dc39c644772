package fi.selbenix.maggio.library.news

/** Makes the openers that open an article by id (push notifications, links, search results). */
interface NewsArticleOpenerFactory {
    /** Null while the app config is missing. */
    fun newArticleOpener(): NewsArticleOpener?
}

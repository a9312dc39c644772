package fi.selbenix.maggio.library.util

import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.SelectionItemAction
import fi.selbenix.maggio.library.ui.NavigationSource

/** Opens a link inside the app (article, section, edition...) when the app config's parser knows it. */
interface IUniversalLinkOpener {
    /** Whether the app config's parser knows the link. */
    fun isUniversalLink(urlString: String): Boolean

    fun tryToOpenUniversalLink(
        url: String,
        currentNavigationSource: NavigationSource,
        articleIdentification: NewsArticleIdentification?,
        completion: (Boolean) -> Unit,
    ): SelectionItemAction

    /** A link given as a URL (the front section's taps). */
    fun tryToOpenUniversalLink(
        url: java.net.URL,
        currentNavigationSource: NavigationSource,
        articleIdentification: NewsArticleIdentification?,
        completion: (Boolean) -> Unit,
    ): SelectionItemAction = tryToOpenUniversalLink(url.toString(), currentNavigationSource, articleIdentification, completion)
}

/*
 * Pairs an article's identification with its navigation source, exposing the id's publisher and
 * hash directly.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.ui.NavigationSource

data class ArticleContext(
    val id: NewsArticleIdentification,
    val source: NavigationSource,
) {
    val contentHash: String?
        get() = id.contentHash

    val publisherId: String
        get() = id.publisherId
}

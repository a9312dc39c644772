/*
 * Pairs an article's position data with its DisplayItem, taking the id from the article's UUID.
 */
package fi.selbenix.maggio.library.n3k

import java.util.UUID

data class ArticleItem(val articleInfo: ArticleInfo, val displayItem: DisplayItem) {
    val articleId: UUID get() = articleInfo.article.uuid()
}

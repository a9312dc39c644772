/*
 * Pairs an article with its placed frame tree and row-start flag.
 */
package fi.selbenix.maggio.library.n3k

data class PositionedArticle(
    val articleItem: ArticleItem,
    val positionedItem: PositionedItem,
    val startsNewRow: Boolean,
) {
    val isInsideCarousel: Boolean
        get() = articleItem.articleInfo.isInsideCarousel
}

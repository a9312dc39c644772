/*
 * Holds one news article's position in its feed, group and column, plus its grouping kind, and
 * answers name-based lookups for these values through EvaluationNamespace.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.news.NewsArticle

data class ArticleInfo(
    val article: NewsArticle,
    val groupIndex: Int,
    val groupSize: Int,
    val indexInFeed: Int,
    val indexInGroup: Int,
    val isFirstInGroup: Boolean,
    val isLastInGroup: Boolean,
    val grouping: ArticleGrouping,
    val columnIndex: Int,
) : EvaluationNamespace {

    /**
     * Unknown names yield null, and "article" returns the article inside an
     * EvaluationNamespaceArticleWrapper rather than the raw NewsArticle.
     */
    override fun get(name: String): Any? {
        return when (name) {
            "isFirstInGroup" -> isFirstInGroup
            "isLastInGroup" -> isLastInGroup
            "groupIndex" -> groupIndex
            "indexInGroup" -> indexInGroup
            "groupSize" -> groupSize
            "indexInFeed" -> indexInFeed
            "columnIndex" -> columnIndex
            "article" -> EvaluationNamespaceArticleWrapper(article)
            else -> null
        }
    }

    /**
     * Since grouping holds a single ArticleGrouping value, at most one of these three checks is
     * true.
     */
    val isInsideCarousel: Boolean get() {
        return grouping == ArticleGrouping.INSIDE_CAROUSEL
    }

    val isInsideCollection: Boolean get() {
        return grouping == ArticleGrouping.INSIDE_COLLECTION
    }

    val isInsideSmallGroup: Boolean get() {
        return grouping == ArticleGrouping.INSIDE_SMALL_GROUP
    }

}

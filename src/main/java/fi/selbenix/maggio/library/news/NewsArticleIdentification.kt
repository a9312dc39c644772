package fi.selbenix.maggio.library.news

/**
 * Identifies an article by its publisher ID and an optional content hash.
 */
data class NewsArticleIdentification(
    val publisherId: String,

    val contentHash: String? = null
) {
    /**
     * Only the publisher ID and content hash are copied; other article data is not kept.
     */
    constructor(newsArticle: NewsArticle) : this(newsArticle.publisherId, newsArticle.contentHash)
}

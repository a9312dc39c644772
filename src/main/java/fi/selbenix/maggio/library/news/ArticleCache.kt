/*
 * Keeps parsed articles in a map keyed by publisher id and content hash, each stamped with the
 * time it was cached; callers store and look up entries and trim them by age or by count.
 */
package fi.selbenix.maggio.library.news

/**
 * In-memory cache of parsed articles, keyed by publisher id and content hash.
 */
internal class ArticleCache {
    data class CacheKey(
        val publisherId: String,
        val contentHash: String,
    )

    data class CachedArticle(val cacheTime: Long, val article: NewsNetworkingArticleData)

    private var articles = mutableMapOf<CacheKey, CachedArticle>()

    fun article(key: CacheKey): CachedArticle? {
        return articles[key]
    }

    fun limitSize(numberOfArticles: Int) {
        if (articles.size <= numberOfArticles) return

        // Sorts keys oldest cacheTime first and drops half the limit's worth of them; with 10
        // entries and a limit of 6, the 3 oldest are removed and 7 remain.
        val retainList = articles.keys.sortedBy {
            articles[it]!!.cacheTime
        }.drop(numberOfArticles / 2)

        articles =
            retainList.associateBy({ it }, { articles[it]!! }).toMutableMap()
    }

    fun removeArticlesCreatedBeforeCutoff(cutoff: Long) {
        articles = articles.filter {
            it.value.cacheTime >= cutoff
        }.toMutableMap()
    }

    fun removeArticlesOlderThan(maxAgeMillis: Long, currentTime: Long) {
        removeArticlesCreatedBeforeCutoff(currentTime - maxAgeMillis)
    }

    fun store(key: CacheKey, article: CachedArticle) {
        articles[key] = article
    }
}

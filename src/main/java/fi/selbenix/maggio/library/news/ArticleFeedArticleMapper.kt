/*
 * Turns each downloaded article into its feed article through one stateless singleton, also
 * reachable under three other names.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.rxjava.functions.Function

/**
 * Takes the feed article out of a downloaded article.
 */
internal object ArticleFeedArticleMapper : Function<NewsNetworkingArticleData, NewsArticleFeedArticle> {
    /**
     * Delegates to extractArticle, so anything it throws escapes apply unchanged.
     */
    override fun apply(data: NewsNetworkingArticleData): NewsArticleFeedArticle = data.extractArticle()
}

/**
 * All three of these values are the same object, so they behave identically.
 */
internal val articleFeedArticleMapper = ArticleFeedArticleMapper
internal val ShareFeedArticleMapper = ArticleFeedArticleMapper
internal val DoAsyncFeedArticleMapper = ArticleFeedArticleMapper

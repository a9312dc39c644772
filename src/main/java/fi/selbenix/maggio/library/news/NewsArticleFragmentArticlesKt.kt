/*
 * Adds helpers on top of the swiper contract: finding an article's position among the entries,
 * telling ad slots from articles, and fetching the full feed article for an article entry. Both
 * identity lookups pass their match to the predicate-based articleIndex, which scans entries() in
 * order. The fetch takes the networking instance from Provider, requests by publisher id and
 * content hash, maps the result with ArticleFeedArticleMapper and unwraps it with valueOrThrow.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.rx.valueOrThrow
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.news.NewsArticleFragmentArticles.SwiperEntry
import fi.selbenix.maggio.library.news.NewsArticleFragmentArticles.SwiperEntry.Article
import fi.selbenix.maggio.library.news.NewsArticleFragmentArticles.SwiperEntry.SlotAd

public suspend fun SwiperEntry.Article.articleFeedArticle(): NewsArticleFeedArticle =
    Provider.newsNetworking.value()
        .articleFeedArticle(article.publisherId, article.contentHash)
        .map(ArticleFeedArticleMapper)
        .valueOrThrow()

public fun NewsArticleFragmentArticles.articleIndex(
    articleId: NewsArticleIdentification,
): Int? =
    articleIndex { it -> it == articleId }

/**
 * Matches on publisherId and contentHash only, so an article that agrees on those two values
 * matches even if its other fields differ.
 */
public fun NewsArticleFragmentArticles.articleIndex(article: NewsArticle): Int? =
    articleIndex { it -> it.publisherId == article.publisherId && it.contentHash == article.contentHash }

// The index is the entry's position in the swiper, slot ads included. For example, with
// [Article a, SlotAd, Article b], matching b returns 2.
public fun NewsArticleFragmentArticles.articleIndex(predicate: (NewsArticleIdentification) -> Boolean): Int? =
    // Null on an empty list or when no article matches.
    entries().indexOfFirst { it is Article && predicate(it.article) }.takeIf { it >= 0 }

/**
 * A slot ad gives null with no network call, while an article entry is passed to the fetching
 * overload above.
 */
public suspend fun SwiperEntry.articleFeedArticle(): NewsArticleFeedArticle? =
    when (val action = article) {
        null -> null
        else -> action.articleFeedArticle()
    }

public val SwiperEntry.article: Article?
    get() =
        when (this) {
            is Article -> this
            is SlotAd -> null
        }

public val SwiperEntry.slotAd: String?
    get() =
        when (this) {
            is Article -> null
            is SlotAd -> slotName
        }

public val SwiperEntry.isSlotAd: Boolean
    get() = slotAd != null

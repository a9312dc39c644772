/*
 * Matches an identification to the feed article by publisherId only. No other field is compared.
 */
package fi.selbenix.maggio.library.news

internal class ArticleIndexPredicate(
  private val article: NewsArticleFeedArticle,
) : (NewsArticleIdentification) -> Boolean {
  override fun invoke(identification: NewsArticleIdentification): Boolean {
    return identification.publisherId == article.publisherId
  }
}

/*
 * Hands a fetched feed article to the fragment so that its top bar shows that article.
 */
package fi.selbenix.maggio.library.news

internal class TopBarArticleUpdater(
  private val fragment: NewsArticleFragment,
) : (NewsArticleFeedArticle) -> Unit {
  override fun invoke(it: NewsArticleFeedArticle) {
    fragment.updateTopBarWithArticle(it)
  }
}

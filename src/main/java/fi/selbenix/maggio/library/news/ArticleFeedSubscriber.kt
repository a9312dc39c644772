/*
 * Given a NewsNetworking, fetches the feed article for the stored article and maps it with
 * DoAsyncFeedArticleMapper. Failures go to ArticleFetchErrorLogger and results go to
 * ArticleFeedSuccessHandler.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.rx.subscribeBy

internal class ArticleFeedSubscriber(
  private val article: NewsArticle,
  private val fragment: NewsArticleFragment,
) : (NewsNetworking) -> Unit {
  override fun invoke(it: NewsNetworking) {
    it.articleFeedArticle(article)
        .map(DoAsyncFeedArticleMapper)
        .subscribeBy(onError = ArticleFetchErrorLogger(article), onSuccess = ArticleFeedSuccessHandler(
            fragment))
  }
}

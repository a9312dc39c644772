package fi.selbenix.maggio.library.news

import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

// Fetches the feed article of the current article to decide whether the share button is shown.
internal class ShareButtonVisibilityUpdater(
  private val fragment: NewsArticleFragment,
) : suspend (CoroutineScope) -> Unit {
  /**
   * Nothing is fetched when there is no current article or no networking instance.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    val article = fragment.currentArticle() ?: return
    val newsNetworking = Provider.newsNetworking.value ?: return
    val result = newsNetworking.articleFeedArticle(article)
        .map(ShareFeedArticleMapper)
    // The share button is hidden on failure. Success goes to ShareButtonSuccessHandler. The fetch
    // is awaited, so cancelling the calling coroutine disposes it.
    suspendCancellableCoroutine<Unit> { continuation ->
      val disposable = result
          .subscribeBy(onError = { ShareButtonErrorHandler(article, fragment)(it); continuation.resume(Unit) },
          onSuccess = { ShareButtonSuccessHandler(fragment)(it); continuation.resume(Unit) })
      continuation.invokeOnCancellation { disposable.dispose() }
    }
  }
}

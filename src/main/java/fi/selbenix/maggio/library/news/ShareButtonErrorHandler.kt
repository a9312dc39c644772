package fi.selbenix.maggio.library.news

import android.view.View

import fi.selbenix.common.Log

/**
 * Logs the failure and hides the share button if it exists.
 */
internal class ShareButtonErrorHandler(
  private val sectionFeedArticle: NewsArticle,
  private val fragment: NewsArticleFragment,
) : (Throwable) -> Unit {
  override fun invoke(it: Throwable) {
    Log.warn("Failed to fetch article for $sectionFeedArticle: $it")
    fragment.shareArticleButton?.visibility = View.GONE
  }
}

/** Shows the share button when the fetched article has a share link, hides it otherwise. */
internal class ShareButtonSuccessHandler(
  private val fragment: NewsArticleFragment,
) : (NewsArticleFeedArticle) -> Unit {
  override fun invoke(article: NewsArticleFeedArticle) {
    fragment.shareArticleButton?.visibility = if (article.shareLinkUrl != null) View.VISIBLE else View.GONE
  }
}

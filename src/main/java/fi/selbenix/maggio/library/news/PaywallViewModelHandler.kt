/*
 * Applies a paywall view model to the fragment. It then sends page analytics, starts a
 * feed-article fetch and resets the fragment's per-article navigation state.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.news.paywall.ViewModel
import fi.selbenix.maggio.library.ui.NavigationSource

internal class PaywallViewModelHandler(
  private val fragment: NewsArticleFragment,
  private val article: NewsArticle,
  private val pageIndex: Int,
) : (ViewModel) -> Unit {
  override fun invoke(it: ViewModel) {
    fragment.updatePaywall(it, article)
    // An overlay exists when either the meter or the paywall overlay file is set. A paywallFile on
    // its own also counts against plain page analytics.
    val hasOverlay = if (it.meterOverlayFile != null || it.paywallOverlayFile != null) {
      true
    } else {
      false
    }
    val hasPaywall = if (it.paywallFile != null) true else false
    // With neither an overlay nor a paywall file, the page visit is sent together with its index.
    // Otherwise the listener is only told that an overlay page was shown, and no index is passed.
    if (!(hasOverlay || hasPaywall)) {
      fragment.analyticsSendOnNavigatedToPage(article, pageIndex)
    } else {
      fragment.eventListener.onNavigatedToPageWithOverlay(article)
    }
    Provider.newsNetworking.last(ArticleFeedSubscriber(article, fragment))
    fragment.navigationSource = NavigationSource.Article(article.title)
    fragment.analyticsRequestedAccessForArticle = null
  }
}

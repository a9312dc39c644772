/*
 * Pushes the held NewsArticleFragment onto a FragmentPresenter under the name NewsArticleFragment.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.ui.FragmentPresenter

internal class PushNewsArticleFragment(
  private val fragment: NewsArticleFragment,
) : (FragmentPresenter) -> Unit {
  override fun invoke(fragmentPresenter: FragmentPresenter) {
    fragmentPresenter.pushFragment(fragment, "NewsArticleFragment")
  }
}

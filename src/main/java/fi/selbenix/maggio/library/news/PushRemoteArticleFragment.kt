/*
 * Pushes any Fragment, not only a NewsArticleFragment, under the same name NewsArticleFragment
 * that PushNewsArticleFragment uses.
 */
package fi.selbenix.maggio.library.news

import androidx.fragment.app.Fragment

import fi.selbenix.maggio.library.ui.FragmentPresenter

internal class PushRemoteArticleFragment(
  private val fragment: Fragment,
) : (FragmentPresenter) -> Unit {
  override fun invoke(fragmentPresenter: FragmentPresenter) {
    fragmentPresenter.pushFragment(fragment, "NewsArticleFragment")
  }
}

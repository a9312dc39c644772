package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.ui.FragmentPresenter

/**
 * Asks a FragmentPresenter to pop its current fragment.
 */
internal object CloseSwiper : (FragmentPresenter) -> Unit {
  override fun invoke(fragmentPresenter: FragmentPresenter) {
    fragmentPresenter.popFragment()
  }
}

/*
 * Pops the given presenter's fragment only when the fragment shows dynamic content, logging any
 * exception the pop throws instead of propagating it.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.Log
import fi.selbenix.maggio.library.ui.FragmentPresenter

internal class PresenterPopCallback(val fragment: News3000Fragment) : Function1<FragmentPresenter, Unit> {

    override fun invoke(presenter: FragmentPresenter) {
        if (fragment.isDynamicContent) {
            runCatching {
                presenter.popFragment()
            }.onFailure {
                Log.warn(it)
            }
        }
    }
}

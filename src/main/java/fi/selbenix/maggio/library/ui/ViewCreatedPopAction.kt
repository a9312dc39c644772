/*
 * Callable that pops the current fragment from its presenter.
 */
package fi.selbenix.maggio.library.ui

object ViewCreatedPopAction : (FragmentPresenter) -> Unit {
    override fun invoke(presenter: FragmentPresenter) {
        presenter.popFragment()
    }
}

/*
 * Callable that pops the current fragment from its presenter.
 */
package fi.selbenix.maggio.library.ui

object CreateViewPopAction : (FragmentPresenter) -> Unit {
    override fun invoke(presenter: FragmentPresenter) {
        presenter.popFragment()
    }
}

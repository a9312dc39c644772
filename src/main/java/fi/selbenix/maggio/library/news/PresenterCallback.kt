package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.Provider

/**
 * The purchase flow's dismiss callback on a section front: pops a dynamic-content section.
 */
internal class PresenterCallback(private val fragment: News3000Fragment) : () -> Unit {
    override fun invoke() {
        Provider.fragmentPresenter.last(PresenterPopCallback(fragment))
    }
}

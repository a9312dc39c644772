package fi.selbenix.booklibraryui

import android.view.ViewGroup
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBinding
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single

/**
 * The host app's action bar for the book library: built for each screen (featuredId is the tab's
 * navigation id, null on a book's own screen; supportId names a support screen), and the taps on
 * its buttons.
 */
interface ActionBarProvider {
    val onButtonClicked: Observable<ButtonClick>

    fun actionBar(
        featuredId: Int?,
        supportId: String?,
        actionBarContainerView: ViewGroup,
        actionBarView: ViewGroup,
    ): Single<ExtraContents?>?

    sealed class ButtonClick {
        object Back : ButtonClick()
        object BookActions : ButtonClick()
    }

    /** What the host's bar adds to the library: the miniplayer it shows. */
    data class ExtraContents(val miniplayer: BooklibraryuiMiniplayerBinding)
}

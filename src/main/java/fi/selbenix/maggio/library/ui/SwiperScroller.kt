package fi.selbenix.maggio.library.ui

import java.util.UUID

/**
 * A section swiper that can show the page of a tab, and scroll that page to an edition.
 */
interface SwiperScroller {
    fun showTabFor(tabId: String)

    fun showTabFor(tabId: String, scrollingToId: UUID, callback: () -> Unit)
}

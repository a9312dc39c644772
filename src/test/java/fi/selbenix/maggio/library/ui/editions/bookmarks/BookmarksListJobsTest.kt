/*
 * Launches the library through the launch flow against the stub server and opens the E-paper
 * group's Bookmarks tab. It waits for the list's empty state, then adds a page bookmark through
 * the app's bookmarks gateway and waits for the open list to show it. Activity controllers are
 * recorded as they are built and torn down after the test.
 */
package fi.selbenix.maggio.library.ui.editions.bookmarks

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.news.NewsReaderJobsTest
import fi.selbenix.maggio.library.start.AgainstStubServer
import fi.selbenix.maggio.library.start.StartSupport
import fi.selbenix.maggio.library.start.launched
import fi.selbenix.maggio.library.start.waitUntil
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.reader.bookmarks.BookmarksGateway
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The e-paper Bookmarks tab follows the page bookmarks that the app adds while it shows. */
@RunWith(RobolectricTestRunner::class)
class BookmarksListJobsTest : AgainstStubServer() {
    /**
     * Controllers of the activities this test builds; destroy walks them newest first, the reverse
     * of their start order.
     */
    private val started = mutableListOf<ActivityController<*>>()

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    /** A page bookmarked through the reader's gateway (the app's bookmarks provider) shows in the open list. */
    @Test
    fun bookmarkAddedWhileTheListShowsAppearsInIt() {
        lateinit var library: LibraryActivity
        // The library is built from the intent that the callback receives, and its controller is
        // recorded for teardown.
        launched { intent -> library = Robolectric.buildActivity(LibraryActivity::class.java, intent).setup().also { started += it }.get() }
        fun tap(text: String) {
            waitUntil { StartSupport.findByText(library.window.decorView, text) != null }
            val view = StartSupport.findByText(library.window.decorView, text)
            // A view that isn't clickable itself is tapped through the news reader test's helper
            // instead of performClick.
            if (view.isClickable) view.performClick() else NewsReaderJobsTest.tap(library, view)
        }
        tap("E-paper")
        tap("Bookmarks")
        // Searches depth first through each fragment's child manager for a bookmarks fragment that
        // already has its view; one without a view is passed over, so the wait below retries.
        fun find(manager: FragmentManager): Fragment? = manager.fragments.firstNotNullOfOrNull {
            if (it is EditionBookmarksFragment && it.view != null) it else find(it.childFragmentManager)
        }
        var page: View? = null
        waitUntil { find(library.supportFragmentManager)?.view.also { page = it } != null }
        // Waiting for the empty state first means the bookmark below is added while the list is
        // already showing.
        waitUntil { StartSupport.findByText(page!!, "No bookmarks") != null }

        var added = false
        // Both nested values are forced non-null, so the test fails here if the bookmarks provider
        // was not set up by the launch.
        val gateway: BookmarksGateway = Provider.bookmarksProvider.value!!.value!!
        // Adds page 2 of the edition with this id; the callback's flag is polled below rather than
        // read right away.
        gateway.addBookmark(2, "Daily 30.4. page 2", "11111111-0000-4000-8000-000000000003") { added = it }
        // Passes only when the add has reported success and the list shows the new bookmark's
        // description.
        waitUntil { added && StartSupport.findByText(page!!, "Daily 30.4. page 2") != null }
    }
}

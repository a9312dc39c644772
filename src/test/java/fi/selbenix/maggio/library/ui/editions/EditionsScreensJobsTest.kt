package fi.selbenix.maggio.library.ui.editions

import fi.selbenix.maggio.library.start.AgainstStubServer
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import fi.selbenix.maggio.library.news.NewsReaderJobsTest
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.start.StartSupport
import fi.selbenix.maggio.library.start.launched
import fi.selbenix.maggio.library.start.waitUntil
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.reader.IssueReadingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The e-paper group's screens from the launch, each test in a new process (nothing downloaded yet). */
@RunWith(RobolectricTestRunner::class)
class EditionsScreensJobsTest : AgainstStubServer() {
    companion object {
        private const val DAILY_30_4 = "11111111-0000-4000-8000-000000000003"
    }

    private val started = mutableListOf<ActivityController<*>>()
    private lateinit var library: LibraryActivity

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    /** Downloads: an edition downloading from Daily shows its progress, then stands in the grid; Edit, select, Delete removes it. */
    @Test
    fun downloadsShowAnEditionAndDeleteIt() {
        launch("Daily")
        val product = page("EditionsProductFragment")
        scrollDown(product)
        cover("Daily 30.4.", product).performClick()
        val cell = shown("Daily 30.4.", product)!!.parent as View
        waitTaskByTask { cell.findViewById<View>(R.id.m_issue_loading_progress)!!.visibility == View.VISIBLE }
        readerStarted()
        tap("Downloads")
        val downloads = page("DownloadedEditionsFragment")
        cover("Daily 30.4.", downloads)
        tap("Edit", downloads)
        select("Daily 30.4.", downloads)
        tap("Delete", downloads)
        waitUntil { shown("Daily 30.4.", downloads) == null }
    }

    /** Latest: the newest edition of the main products (orga/daily, orgb); its tap downloads it and opens the reader. */
    @Test
    fun latestEditionShowsAndOpens() {
        launch("Latest")
        tap("Daily 3.5.", page("LatestEditionsFragment"))
        assertEquals("11111111-0000-4000-8000-000000000001", readerStarted().getStringExtra(IssueReadingActivity.EXTRA_ISSUE_UUID))
    }

    /** Bookmarks: a page bookmark shows; its tap downloads the edition and opens it at that page; Edit, select, Delete removes it. */
    @Test
    fun pageBookmarkOpensItsPageAndIsDeleted() {
        // A bookmark made on another device: the endpoint holds it.
        val post = URL(server.url() + "/bookmarks").openConnection() as HttpURLConnection
        post.requestMethod = "POST"
        post.doOutput = true
        post.outputStream.use { it.write("""{"description": "Daily 30.4. page 2", "issue_uuid": "$DAILY_30_4", "page_number": 2}""".toByteArray()) }
        assertEquals(200, post.responseCode)
        launch("Latest")
        waitUntil { shown("Daily 3.5.", page("LatestEditionsFragment")) != null }
        tap("Bookmarks")
        val page = page("EditionBookmarksFragment")
        cover("Daily 30.4. page 2", page).performClick()
        val reader = Robolectric.buildActivity(IssueReadingActivity::class.java, readerStarted()).setup()
        started += reader
        assertEquals(DAILY_30_4, reader.intent.getStringExtra(IssueReadingActivity.EXTRA_ISSUE_UUID))
        assertEquals(1, reader.get().findViewById<ViewPager>(fi.selbenix.maggio.R.id.maggioReaderSpreadsPager)!!.currentItem)
        tap("Edit", page)
        select("Daily 30.4. page 2", page)
        tap("Delete", page)
        waitUntil { shown("No bookmarks", page) != null }
    }

    /** The reader's Bookmark (the launch hands it the bookmarks gateway) adds the shown page 2, which the Bookmarks tab lists; a second tap removes it. */
    @Test
    fun readerBookmarksTheShownPage() {
        launch("Daily")
        tap("Download", page("EditionsProductFragment"))
        val reader = Robolectric.buildActivity(IssueReadingActivity::class.java, readerStarted()).setup().also { started += it }.get()
        reader.findViewById<ViewPager>(fi.selbenix.maggio.R.id.maggioReaderSpreadsPager)!!.currentItem = 1
        val bookmark = reader.findViewById<ToggleButton>(fi.selbenix.maggio.R.id.bookmarkButton)!!
        bookmark.performClick()
        waitUntil { bookmark.isChecked && bookmarks() == """{"bookmarks":[{"description":"Daily 3.5.","issue_uuid":"11111111-0000-4000-8000-000000000001","page_number":2}]}""" }
        tap("Bookmarks")
        cover("Daily 3.5.", page("EditionBookmarksFragment"))
        bookmark.performClick()
        waitUntil { !bookmark.isChecked && bookmarks() == """{"bookmarks":[]}""" }
    }

    /** Daily: the latest edition over its year's section; Download shows progress, the download opens the reader, then Read opens it. */
    @Test
    fun productPageDownloadsAndOpensTheLatestEdition() {
        launch("Daily")
        val product = page("EditionsProductFragment")
        tap("Download", product)
        waitTaskByTask { product.findViewById<View>(R.id.issue_loading_progress)!!.visibility == View.VISIBLE }
        assertEquals("11111111-0000-4000-8000-000000000001", readerStarted().getStringExtra(IssueReadingActivity.EXTRA_ISSUE_UUID))
        tap("Read", product)
        readerStarted()
        scrollDown(product)
        waitUntil { shown("2024", product) != null && shown("Daily 30.4.", product) != null }
    }

    private fun bookmarks() = URL(server.url() + "/bookmarks").readText()

    /** From LaunchActivity to the library, then the E-paper group's tab. */
    private fun launch(tab: String) {
        launched { intent ->
            val controller = Robolectric.buildActivity(LibraryActivity::class.java, intent).setup()
            started += controller
            library = controller.get()
        }
        tap("E-paper")
        tap(tab)
    }

    private fun shown(text: String, within: View = library.window.decorView): View? = StartSupport.findByText(within, text)

    private fun tap(text: String, within: View = library.window.decorView) {
        lateinit var view: View
        waitUntil { shown(text, within)?.also { view = it } != null }
        if (view.isClickable) view.performClick() else NewsReaderJobsTest.tap(library, view)
    }

    /** Runs the main looper one task at a time until done, so that a state lasting one task is seen too. */
    private fun waitTaskByTask(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            if (looper.isIdle) {
                Thread.sleep(5)
                looper.idleFor(Duration.ofMillis(1))
            } else {
                looper.runOneTask()
            }
        }
    }

    /** Swipes the product page's list to its end, once it has content. */
    private fun scrollDown(page: View) {
        val list = page.findViewById<RecyclerView>(R.id.m_recycler_view)!!
        waitUntil { (list.adapter?.itemCount ?: 0) > 1 }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
    }

    /** The cover of the grid cell whose name is the text. */
    private fun cover(text: String, within: View): View {
        waitUntil { shown(text, within) != null }
        return (shown(text, within)!!.parent as View).findViewById<View>(R.id.m_image)!!
    }

    /** Taps the cover in edit mode, and sees it selected. */
    private fun select(text: String, within: View) {
        val cover = cover(text, within)
        cover.performClick()
        waitUntil { (cover.parent as View).findViewById<View>(R.id.m_selected_issue_overlay)!!.isShown }
    }

    /** The view of the page (fragment) of that class, once it has one. */
    private fun page(name: String): View {
        fun find(manager: FragmentManager): Fragment? = manager.fragments.firstNotNullOfOrNull {
            if (it.javaClass.simpleName == name && it.view != null) it else find(it.childFragmentManager)
        }
        var page: Fragment? = null
        waitUntil { find((library as FragmentActivity).supportFragmentManager).also { page = it } != null }
        return page!!.requireView()
    }

    /** The reader's intent, once the app has started it. */
    private fun readerStarted(): Intent {
        var intent: Intent? = null
        waitUntil {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null && intent!!.component?.className == IssueReadingActivity::class.java.name
        }
        return intent!!
    }
}

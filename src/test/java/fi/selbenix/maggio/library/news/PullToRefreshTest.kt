package fi.selbenix.maggio.library.news

import android.os.Looper
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fi.selbenix.maggio.library.start.StartSupport
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Pull to refresh on a section front, against a copy of the stub data whose feed then changes. */
@RunWith(RobolectricTestRunner::class)
class PullToRefreshTest {
    companion object {
        private val data = Files.createTempDirectory("stubs").toFile()
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            File(System.getProperty("stubs.dir", "stubs"), "data").copyRecursively(data)
            server = StubServer(data.toPath()).start(java.net.URI.create(System.getProperty("fi.selbenix.server.url")).port)
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            data.deleteRecursively()
        }
    }

    /** The Front feed gets a second article on the server; the pull to refresh downloads it and shows its row. */
    @Test
    fun pullDownShowsTheNewFeed() {
        val library = NewsReaderJobsTest.launchLibrary()
        val root = library.window.decorView
        val feed = File(data, "news/feed.json")
        feed.writeText(feed.readText().replace("]}", """,{"id":"22222222-0000-4000-8000-000000000003","publisher_id":"a2","title":"Second","list_layout_style":"big"}]}"""))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(StartSupport.findByText(root, "Second"))

        // The pull's end: the list's refresh container calls its listener, as on a release past the threshold.
        var list: View = StartSupport.findByText(root, "First")
        while (list !is SwipeRefreshLayout) list = list.parent as View
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(list) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        NewsReaderJobsTest.waitFor { StartSupport.findByText(root, "Second") }
    }
}

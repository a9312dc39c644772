/*
 * Runs the library from the launch flow against its own stub server, started with an extra
 * springboard config, on a screen 2000dp high. It taps the editorial product's cover and checks
 * the issue id in the reader intent. It then taps Daily's cover and waits for the library's pager
 * to move to its second page.
 */
package fi.selbenix.maggio.library.ui.editions.springboard

import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.start.StartSupport
import fi.selbenix.maggio.library.start.launched
import fi.selbenix.maggio.library.start.waitUntil
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.reader.IssueReadingActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubserver.StubServer

/** The e-paper springboard from the launch (config/springboard.json: the tab Papers over the product tab Daily). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SpringboardJobsTest {
    companion object {
        /**
         * Shared by all tests of the class: started once before them and stopped after them.
         */
        private lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            // The property is set before the server starts and cleared only after it stops, so it
            // holds for this class's run and not beyond.
            System.setProperty("stubs.config.extra", "config/springboard.json")
            server = StartSupport.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("stubs.config.extra")
        }
    }

    /**
     * Controllers of the activities built here, torn down newest first after each test.
     */
    private val started = mutableListOf<ActivityController<*>>()

    @After
    fun destroy() = started.reversed().forEach { it.pause().stop().destroy() }

    /** The springboard shows Daily's newest edition and the editorial product's; the editorial one's tap opens that edition, Daily's tap its product tab. */
    @Test
    fun springboardOpensEditionAndProductTab() {
        lateinit var library: LibraryActivity
        launched { intent -> library = Robolectric.buildActivity(LibraryActivity::class.java, intent).setup().also { started += it }.get() }
        val root = library.window.decorView
        // A cover is the image in the cell holding the matching text: the text view's parent is
        // the cell, and m_image is looked up in it.
        fun cover(text: String): View {
            waitUntil { StartSupport.findByText(root, text) != null }
            return (StartSupport.findByText(root, text)!!.parent as View).findViewById(R.id.m_image)!!
        }
        cover("B News 1.5.").performClick()
        // nextStartedActivity is polled until a reader intent appears; any other started intents
        // are consumed and skipped.
        var reader: Intent? = null
        waitUntil {
            reader = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            reader?.component?.className == IssueReadingActivity::class.java.name
        }
        assertEquals("22222222-0000-4000-8000-000000000001", reader!!.getStringExtra(IssueReadingActivity.EXTRA_ISSUE_UUID))
        // Daily's cover opens its product tab instead of the reader, and that tab is page 1 of the
        // library's pager.
        cover("Daily 3.5.").performClick()
        val pager = library.findViewById<ViewPager>(R.id.m_viewpager)!!
        waitUntil { pager.currentItem == 1 }
    }
}

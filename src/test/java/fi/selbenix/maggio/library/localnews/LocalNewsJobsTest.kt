package fi.selbenix.maggio.library.localnews

import fi.selbenix.maggio.library.start.AgainstStubServer
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import fi.selbenix.maggio.library.news.NewsReaderJobsTest
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.start.StartSupport
import fi.selbenix.maggio.library.news.NewsReaderJobsTest.waitFor
import fi.selbenix.maggio.library.start.waitUntil
import fi.selbenix.maggio.library.ui.LaunchActivity
import fi.selbenix.maggio.library.ui.LibraryActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Local group from the launch: the feed selection page, then the merged feed of the chosen feeds. */
@RunWith(RobolectricTestRunner::class)
class LocalNewsJobsTest : AgainstStubServer() {
    /** The page saves the feed ids front and local and closes: the local list shows both feeds' rows, merged. */
    @Test
    fun chosenFeedsShowMerged() {
        StartSupport.grantManifestPermissions(RuntimeEnvironment.getApplication())
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitFor { launch.takeIf { it.isFinishing } }
        val library = Robolectric.buildActivity(LibraryActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get() as FragmentActivity
        waitFor { StartSupport.findByText(library.window.decorView, "First") }
        NewsReaderJobsTest.tap(library, StartSupport.findByText(library.window.decorView, "Local"))
        val fragment = waitFor {
            library.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<LocalNews3000Fragment>().firstOrNull { it.view != null }
        }!!
        val content = fragment.requireView().findViewById<android.view.ViewGroup>(R.id.m_local_news_content)!!
        val page = waitFor { (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<WebView>().firstOrNull { shadowOf(it).lastLoadDataWithBaseURL != null } }!!
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("Choose your local feeds"))

        // The page's part: its Save posts the chosen ids to the app's interface, then navigates to the close callback.
        (shadowOf(page).getJavascriptInterface("RichieAndroidPaywallJSI") as LocalNewsEditorJavascriptInterface)
            .postMessage("""{"name":"save_local_feed_id_list","payload":{"feed_id_list":["front","local"]}}""")
        page.post { shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "maggio-callback:///skip-screen") }

        val rows = fragment.requireView().findViewById<android.view.View>(R.id.m_n3k_content_view)
        waitUntil { StartSupport.findByText(rows, "First") != null && StartSupport.findByText(rows, "Local") != null }
    }
}

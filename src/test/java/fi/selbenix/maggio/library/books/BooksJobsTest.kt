/*
 * Builds a FragmentActivity, feeds a config containing books_config through AppConfigParser and
 * hands the config to BooksGateway, which must then offer a book library controller. A
 * BooksContainerFragment for the "front_page" tab is added and the main looper idled. The test
 * then looks for "Featured" among all texts in the fragment's view tree, gathered by texts.
 */
package fi.selbenix.maggio.library.books

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import fi.selbenix.maggio.library.io.AppConfigParser
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.standalone.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The books tab: a config with books_config gets a book library, shown in the books container. */
@RunWith(RobolectricTestRunner::class)
class BooksJobsTest {
    @Test
    fun booksConfigMakesAControllerAndTheContainerShowsItsFirstTab() {
        val activityController = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set on the created but not yet set-up activity, so it is in place before
        // setup runs onCreate and views are inflated.
        activityController.get().setTheme(R.style.AppTheme)
        val activity = activityController.setup().get()
        // tabConfigurations starts as an empty array; parse then fills this same object in place.
        val config = AppConfig().apply { tabConfigurations = arrayOf() }
        AppConfigParser(activity).parse("""{"tabs_configuration": [], "books_config": {"app_identifier": "books"}}""", config)
        BooksGateway.configure(config)
        assertNotNull(BooksGateway.bookLibraryController())

        val fragment = BooksContainerFragment.create(listOf("front_page"))
        // commitNow attaches the fragment synchronously; the idle that follows runs any work it
        // posted to the main looper.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(fragment.requireView()).contains("Featured"))
    }

    /**
     * Collects depth-first in child order. TextView subclasses such as Button count as text, and
     * any view that is neither a TextView nor a ViewGroup adds nothing. For example, a group
     * holding a title TextView and a nested group with "Featured" yields the title, then
     * "Featured".
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

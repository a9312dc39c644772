/*
 * Drives the settings screen's offline reading rows from a full launch against the stub server. It
 * checks the outcome in the UI and also in the news cache's SQLite file. The launch activity hands
 * over to the library activity, and the test opens Settings and scrolls to the offline rows. It
 * then runs download-and-cancel, a full download and a delete in that order, because each step
 * starts from the row state the previous one leaves. The cache's state is read both through
 * Provider.settingsNewsCache and directly from the database file through offlineArticles.
 */
package fi.selbenix.maggio.library.news.cache

import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.TextView
import fi.selbenix.maggio.library.DataStorage
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.start.AgainstStubServer
import fi.selbenix.maggio.library.start.StartSupport
import fi.selbenix.maggio.library.start.StartSupport.waitFor
import fi.selbenix.maggio.library.start.waitUntil
import fi.selbenix.maggio.library.ui.LaunchActivity
import fi.selbenix.maggio.library.ui.LibraryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The settings screen's offline reading rows, from the launch: download the sections, cancel, delete. */
@RunWith(RobolectricTestRunner::class)
class OfflineNewsSettingsTest : AgainstStubServer() {
    /** The articles kept for offline reading, by publisher id, from the cache's database file. */
    private fun offlineArticles(): List<String> {
        // The database file is located for the current profile's storage location and opened
        // read-only. Both use blocks close the database and the cursor even on the early return.
        // List(rows.count) calls moveToNext once per row, so each call steps from before the first
        // row to the next one, and an empty table gives an empty list.
        val app = RuntimeEnvironment.getApplication()
        val file = DataStorage.newsCacheFile(app, UserProfile.nonNullInstance(app).storageLocation)
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT publisher_id FROM article_offline", null).use { rows ->
                return List(rows.count) { rows.moveToNext(); rows.getString(0) }
            }
        }
    }

    /**
     * Download news caches the sections' articles (the row then offers it again, with the size), Cancel
     * while it runs brings the buttons back, Delete downloaded news empties the cache.
     */
    @Test
    fun downloadCancelAndDeleteOfflineNews() {
        StartSupport.grantManifestPermissions(RuntimeEnvironment.getApplication())
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitUntil { launch.isFinishing }
        // LaunchActivity starts the next screen and finishes. The intent it started is replayed
        // here to build LibraryActivity as the app would.
        val library = Robolectric.buildActivity(LibraryActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
        val root = library.window.decorView
        waitUntil { StartSupport.findByText(root, "First") != null }
        StartSupport.findByText(root, "Settings").performClick()
        // The offline reading rows lie below the first screen of the settings list.
        val list = waitFor { root.findViewById<View>(R.id.settings_recycler_view) }!!
        waitUntil {
            val row = StartSupport.findByText(root, "Download news")
            // Each retry scrolls one list height further, until the row has been bound and can be
            // found.
            if (row == null) list.scrollBy(0, list.height)
            row != null
        }

        StartSupport.findByText(root, "Download news").performClick()
        // Cancel shows only while the download runs. Once it is pressed, the Download row returns
        // and the status must be Inactive again.
        waitUntil { StartSupport.findByText(root, "Cancel") != null }
        StartSupport.findByText(root, "Cancel").performClick()
        waitUntil { StartSupport.findByText(root, "Download news") != null }
        assertEquals(SettingsNewsCache.CachingStatus.Inactive, Provider.settingsNewsCache.get()!!.value!!.cachingStatus.value)

        StartSupport.findByText(root, "Download news").performClick()
        // The second download must reach Done before the cache file and the size are inspected.
        waitUntil { Provider.settingsNewsCache.get()!!.value!!.cachingStatus.value is SettingsNewsCache.CachingStatus.Done }
        waitUntil { StartSupport.findByText(root, "Download news") != null }
        assertTrue(offlineArticles().contains("a1"))
        val size = Provider.settingsNewsCache.get()!!.value!!.cacheSize!!
        // The size is shown in whole megabytes by integer division. For example, 3,500,000 bytes /
        // 1,048,576 = 3, so the row must read "Downloaded: 3 MB".
        val description = StartSupport.findByText(list, "Downloaded: ${size / (1024 * 1024)} MB")
        assertEquals(View.VISIBLE, (description as TextView).visibility)

        StartSupport.findByText(root, "Delete downloaded news").performClick()
        // Deleting must empty the article_offline table, which is polled until no row is left.
        waitUntil { offlineArticles().isEmpty() }
    }
}

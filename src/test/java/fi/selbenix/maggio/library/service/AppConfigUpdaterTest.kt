/*
 * Runs the app config sync twice against the stub server and checks what it returns, what it
 * stores in the profile and how often the profile's listeners are told. The sync helper drives the
 * suspend call from a plain test thread. UserProfile's static instance is swapped for a fresh
 * profile through reflection, and an @After method puts the process's profile back.
 */
package fi.selbenix.maggio.library.service

import android.os.Looper
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.io.AppConfigUpdate
import fi.selbenix.maggio.library.start.AgainstStubServer
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppConfigUpdaterTest : AgainstStubServer() {
    /**
     * Unconfined starts the coroutine on this thread. Whatever it later posts to the main looper
     * advances only while the loop idles that looper in 10 ms steps. After 20 seconds check throws
     * IllegalStateException("timed out").
     */
    private fun sync(updater: AppConfigUpdater): AppConfigUpdater.Result {
        var result: AppConfigUpdater.Result? = null
        CoroutineScope(Dispatchers.Unconfined).launch { result = updater.syncAppConfig() }
        val end = System.currentTimeMillis() + 20_000
        while (result == null) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
        return result!!
    }

    /**
     * JUnit makes a new test object for each test, so this captures whatever profile the process
     * held before that test, possibly null.
     */
    private val instance = UserProfile::class.java.getDeclaredField("instance").apply { isAccessible = true }
    private val processProfile = instance.get(null)

    @After
    fun restoreProfile() = instance.set(null, processProfile)

    /** The first sync stores the config and its ETag; the second sends the ETag and gets 304. */
    @Test
    fun syncStoresTheConfigThenGetsNotModified() {
        // A fresh profile over this test's Application (the process keeps the first one made,
        // which is put back after).
        instance.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        val profile = UserProfile.newInstance(app)!!
        var calls = 0
        // Counts each config change that the profile reports.
        val listener = UserProfile.AppConfigListener { calls++ }
        profile.addAppConfigListener(listener)
        val queue = Provider.nativeRequestQueue.get() as IUrlDownloadQueue
        // The config endpoint is the stub server's URL followed by /config/v1.
        val updater = AppConfigUpdater(app, app.packageName, profile, AppConfigUpdate.INSTANCE, queue, server.url() + "/config/v1")

        assertEquals(AppConfigUpdater.Result(true, 200), sync(updater))
        assertNotNull(profile.appConfigETag)
        assertNotNull(profile.appConfig)
        assertEquals(AppConfigUpdater.Result(true, 304), sync(updater))
        // Only the first sync, which got 200 and stored a config, changed anything, so the
        // listener fired once. The 304 left it untouched.
        assertEquals(1, calls)
    }
}

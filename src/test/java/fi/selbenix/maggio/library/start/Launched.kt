package fi.selbenix.maggio.library.start

import android.content.Intent
import android.os.Looper
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.ui.LaunchActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until done, for at most 20 seconds. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/**
 * Launches the app (LaunchActivity, against the stub server) and runs block with the intent that
 * opens the library. The process's UserProfile, like the Provider holders, is kept from the first
 * Application of the test run, while AppConfigUpdate stores the synced config in this
 * Application's preferences: the profile reads those meanwhile. The profile's preferences and its
 * app config listeners (the screens that block makes) are put back after.
 */
fun launched(block: (Intent) -> Unit) {
    val app = RuntimeEnvironment.getApplication()
    StartSupport.grantManifestPermissions(app)
    val profile = Provider.userProfile.get()!!
    val prefs = UserProfile::class.java.getDeclaredField("prefs").apply { isAccessible = true }
    val listeners = UserProfile::class.java.getDeclaredField("appConfigListeners").apply { isAccessible = true }.get(profile) as MutableList<*>
    val keptPrefs = prefs.get(profile)
    val keptListeners = synchronized(listeners) { listeners.toList() }
    prefs.set(profile, AndroidVersionUtils.legacyPreferences(app))
    try {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitUntil { launch.isFinishing }
        block(shadowOf(launch).nextStartedActivity)
    } finally {
        prefs.set(profile, keptPrefs)
        synchronized(listeners) { listeners.retainAll(keptListeners) }
    }
}

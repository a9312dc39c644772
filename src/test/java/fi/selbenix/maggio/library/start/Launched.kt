package fi.selbenix.maggio.library.start

import android.content.Intent
import android.os.Looper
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
 * Launches the app (LaunchActivity, against the stub server) as a new process would
 * (StartSupport.newProcess), and runs block with the intent that opens the library.
 */
fun launched(block: (Intent) -> Unit) {
    val app = RuntimeEnvironment.getApplication()
    StartSupport.newProcess(app)
    StartSupport.grantManifestPermissions(app)
    val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
    waitUntil { launch.isFinishing }
    block(shadowOf(launch).nextStartedActivity)
}

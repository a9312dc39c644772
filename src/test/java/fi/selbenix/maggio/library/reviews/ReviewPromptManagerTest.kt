/*
 * Checks that the review prompt waits for its configured number of launches. Two managers built
 * over one preferences file stand for two app launches. No dialog may show after the first launch,
 * and the title of the dialog shown after the second must carry the app's label.
 */
package fi.selbenix.maggio.library.reviews

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReviewPromptManagerTest {
    /** With two launches configured, the second launch's opportunity shows the prompt titled with the app name. */
    @Test
    fun promptShowsAfterTheConfiguredLaunches() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences("review_prompt", 0)
        // ReviewPromptAppLaunchesConfig(2, 7) is the two-launch setting that the test relies on.
        val config = ReviewPromptConfig(30, 100, ReviewPromptAppLaunchesConfig(2, 7),
            ReviewPromptTextConfig("Enjoying {{appname}}?", "Rate us", "Yes", "No"))
        // The theme is set before setup because an AppCompatActivity needs an AppCompat theme to
        // create its window.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light) }.setup().get()

        ReviewPromptManager(config, prefs).opportunityToDisplayPrompt(activity)
        assertNull(ShadowDialog.getLatestDialog())

        // A new manager over the same preferences stands for the next launch.
        ReviewPromptManager(config, prefs).opportunityToDisplayPrompt(activity)
        // alertTitle is the AppCompat alert dialog's title view, and {{appname}} in the title text
        // is expected to become the application label.
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
        assertEquals("Enjoying ${app.packageManager.getApplicationLabel(app.applicationInfo)}?", title!!.text.toString())
    }
}

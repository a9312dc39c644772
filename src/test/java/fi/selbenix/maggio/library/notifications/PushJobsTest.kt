/*
 * Exercises push handling after a full launch against the stub server. It covers showing a
 * received push and following its tap, registering a Firebase token with its topics, holding back
 * a registration while the stored config lacks a registration URL, and re-registering from the
 * push settings screen. Messages and tokens are handed straight to a Robolectric-built messaging
 * service. Each registration check polls the stub server's list through registeredTopics, because
 * registration completes asynchronously. Every test runs newProcess first and then launch, so the
 * stored config and Provider's objects come from that launch.
 */
package fi.selbenix.maggio.library.notifications

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.google.firebase.messaging.RemoteMessage
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.notifications.settingsui.PushNotificationSettingsFragment
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.start.AgainstStubServer
import fi.selbenix.maggio.library.start.StartSupport
import fi.selbenix.maggio.library.start.waitUntil
import fi.selbenix.maggio.library.ui.LaunchActivity
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push display, in the app as the launch sets it up against the stub server. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest : AgainstStubServer() {
    private val app = RuntimeEnvironment.getApplication()


    @Before
    fun newProcess() = StartSupport.newProcess(app)

    /**
     * The tests go on only once the launch activity is finishing.
     */
    private fun launch() {
        StartSupport.grantManifestPermissions(app)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitUntil { activity.isFinishing }
    }

    @Test
    fun pushShowsANotificationWhoseTapOpensItsTarget() {
        launch()
        // Only the data map is used: the title and body become the notification text, and the
        // external browser URL becomes its target.
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .setData(mapOf("title" to "Daily", "body" to "Read more", "external-browser-url" to "https://example.com/story", "task_id" to "7"))
            .build()
        Robolectric.buildService(RichiePushFirebaseMessagingService::class.java).create().get().onMessageReceived(message)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Display can complete after onMessageReceived returns, so the test polls for the
        // notification.
        waitUntil { notifications.allNotifications.isNotEmpty() }
        val shown = notifications.allNotifications[0]
        assertEquals("Daily", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Read more", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // IntentChecker gets a bare activity and handles the tap's saved intent. For an
        // external-browser push it starts an activity whose data is that URL.
        IntentChecker(activity, null, Provider.userProfile.get()!!, Provider.notificationsManager.get(), {}, {}, null, {})
            .checkIntent(shadowOf(shown.contentIntent).savedIntent)
        assertEquals("https://example.com/story", shadowOf(activity).nextStartedActivity.dataString)
    }

    /** The topics that the stub server holds for the token; null when it holds no registration. */
    private fun registeredTopics(token: String): List<String>? {
        val registrations = JSONArray(URL(server.url() + "/push/registration").readText())
        // Picks the first registration whose Firebase id equals the token. For example,
        // [{"firebase_registration_id":"token-1","topics":["news"]}] gives ["news"]; a token that
        // is not listed gives null.
        val registration = (0 until registrations.length()).map { registrations.getJSONObject(it) }
            .firstOrNull { it.getString("firebase_registration_id") == token } ?: return null
        val topics = registration.getJSONArray("topics")
        return (0 until topics.length()).map { topics.getString(it) }
    }

    /** After the launch, the token that Firebase hands over is registered with the auto-enabled topics. */
    @Test
    fun newTokenIsRegisteredWithTheAutoEnabledTopics() {
        launch()
        Robolectric.buildService(RichiePushFirebaseMessagingService::class.java).create().get().onNewToken("token-1")
        // The expected list is exactly ["news"], the auto-enabled topics, in that order.
        waitUntil { registeredTopics("token-1") == listOf("news") }
    }

    /** A registration made while the push config has no registration URL waits; it is sent once the config has one. */
    @Test
    fun registrationDeferredWithoutURLIsSentWhenTheConfigHasOne() {
        launch()
        val preferences = AndroidVersionUtils.legacyPreferences(app)
        val config = preferences.getString(UserProfile.WHO_AM_I, null)!!
        // Drops registration_url from the stored config's push_notifications. commit writes
        // synchronously, so the new token sees the changed config at once.
        val withoutUrl = JSONObject(config).apply { getJSONObject("push_notifications").remove("registration_url") }
        preferences.edit().putString(UserProfile.WHO_AM_I, withoutUrl.toString()).commit()
        Robolectric.buildService(RichiePushFirebaseMessagingService::class.java).create().get().onNewToken("token-3")
        shadowOf(Looper.getMainLooper()).idle()
        // Even after idling, the server must hold no registration for this token.
        assertNull(registeredTopics("token-3"))

        // The config arrives again with its URL; the app refreshes the registration on a config update.
        preferences.edit().putString(UserProfile.WHO_AM_I, config).commit()
        // Calls the refresh that a config update triggers, now with the URL back in place, so the
        // held registration goes out.
        Provider.notificationsManager.get()!!.updateRegistration()
        waitUntil { registeredTopics("token-3") == listOf("news") }
    }

    /** In the push settings, switching a topic on registers it too; the master switch off registers no topics. */
    @Test
    fun settingsTopicSwitchReRegistersAndMasterSwitchOffDisablesTopics() {
        launch()
        Robolectric.buildService(RichiePushFirebaseMessagingService::class.java).create().get().onNewToken("token-2")
        waitUntil { registeredTopics("token-2") == listOf("news") }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the settings fragment at once, but its topic rows appear later, hence
        // the wait for Sport.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, PushNotificationSettingsFragment.newInstance()).commitNow()
        waitUntil { StartSupport.findByText(activity.window.decorView, "Sport") != null }

        StartSupport.findByText(activity.window.decorView, "Sport")!!.performClick()
        // Switching Sport on appends it after news in the registered topics.
        waitUntil { registeredTopics("token-2") == listOf("news", "sport") }
        activity.findViewById<SwitchCompat>(R.id.push_notifications_ui_master_switch)!!.performClick()
        // With the master switch off, the server ends up holding no registration at all for the
        // token, so registeredTopics returns null.
        waitUntil { registeredTopics("token-2") == null }
    }
}

package fi.selbenix.maggio.library

import android.content.Intent
import com.google.gson.Gson
import fi.selbenix.common.Optional
import fi.selbenix.common.UserAgent
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.bookmarks.Bookmark
import fi.selbenix.maggio.library.bookmarks.BookmarksProvider
import fi.selbenix.maggio.library.bookmarks.BookmarksSetup
import fi.selbenix.maggio.library.entitlements.DistFreeTokenGateway
import fi.selbenix.maggio.library.entitlements.EntitlementsAnalyticsDataStore
import fi.selbenix.maggio.library.entitlements.EntitlementsEndpoint
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.TokenGateway
import fi.selbenix.maggio.library.entitlements.UserProfilePurchasedProductsGateway
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.event.LibraryEventLoggersCreator
import fi.selbenix.maggio.library.io.AuthorizationTokenRefresher
import fi.selbenix.maggio.library.io.model.AppConfig
import fi.selbenix.maggio.library.login.LoginStateProvider
import fi.selbenix.maggio.library.login.LoginStateProvider.LoginState
import fi.selbenix.maggio.library.start.AgainstStubServer
import fi.selbenix.maggio.library.start.waitUntil
import fi.selbenix.maggio.library.util.DebugInfoSender
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The library core: page bookmarks sync, analytics posting, the debug-info mail, login states. */
@RunWith(RobolectricTestRunner::class)
class CoreJobsTest : AgainstStubServer() {
    private val app = RuntimeEnvironment.getApplication()


    private fun entitlements(gateway: TokenGateway) = EntitlementsProvider(
        EntitlementsEndpoint.create(server.url() + "/entitlements", "POST"),
        Provider.urlAsyncFactory.get()!!, gateway, UserProfilePurchasedProductsGateway.INSTANCE, Gson(),
        EntitlementsAnalyticsDataStore(app, Gson()), allowNetworkUpdate = { true },
    )

    /** The launch's bookmarks setup over a config naming the endpoint: load, add, then remove a page. */
    @Test
    fun pageBookmarksLoadAddAndRemoveThroughTheConfiguredEndpoint() {
        // A profile over this test's Application with the config; the process's own is put back after.
        val instance = UserProfile::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val keptProfile = instance.get(null)
        val keptBookmarks = Provider.bookmarksProvider.value
        instance.set(null, null)
        try {
            val profile = UserProfile.newInstance(app)!!
            AndroidVersionUtils.legacyPreferences(app).edit()
                .putString(UserProfile.WHO_AM_I, """{"bookmarks": {"url": "${server.url()}/bookmarks"}}""").commit()
            profile.setTokenAuthorization("reader-1")
            BookmarksSetup.configureBookmarks(app, profile, AuthorizationTokenRefresher(entitlements(DistFreeTokenGateway(profile)), profile),
                Provider.nativeRequestQueue.get() as AppdataNetworking)
            val bookmarks = Provider.bookmarksProvider.value!!.value!!
            fun load(): List<Bookmark>? {
                var loaded: List<Bookmark>? = null
                bookmarks.load { loaded = it }
                waitUntil { loaded != null }
                return loaded
            }
            assertEquals(emptyList<Bookmark>(), load())

            var added: Boolean? = null
            bookmarks.addBookmark(3, "Page 3", "issue-1") { added = it }
            assertTrue(bookmarks.isPageBookmarked(3, "issue-1"))
            waitUntil { added != null }
            assertEquals(true, added)
            assertEquals(listOf("Page 3"), load()!!.map { it.description })

            var removed: Boolean? = null
            bookmarks.removeBookmark(3, "issue-1") { removed = it }
            assertFalse(bookmarks.isPageBookmarked(3, "issue-1"))
            waitUntil { removed != null }
            assertEquals(emptyList<Bookmark>(), load())

            // An endpoint that keeps refusing (403) while the token stays: a load and an add are tried once more after the refresh, then end.
            val refusing = BookmarksProvider(URL(server.url() + "/editions/info/11111111-0000-4000-8000-000000000002.json"),
                Provider.nativeRequestQueue.get() as AppdataNetworking, app.getSharedPreferences("refusing", 0), profile, bookmarks.authorizationTokenRefresher)
            var loadEnded = false
            refusing.load { loadEnded = true }
            waitUntil { loadEnded }
            var addEnded: Boolean? = null
            refusing.addBookmark(1, "Page 1", "issue-1") { addEnded = it }
            waitUntil { addEnded != null }
            assertEquals(false, addEnded)
        } finally {
            instance.set(null, keptProfile)
            Provider.bookmarksProvider.update(keptBookmarks ?: Optional.empty())
        }
    }

    /** Loggers made as the launch makes them from analytics_configuration: a written event is posted with its body. */
    @Test
    fun analyticsEventIsPostedByTheHttpLogger() {
        val config = AppConfig.fromJson(
            """{"analytics_configuration": {"url": "${server.url()}/events/core", "body_template": "{\"event\": {{event}}, \"tab\": {{attributes.tab}}}"}}""")
        val loggers = LibraryEventLoggersCreator.createLoggers(
            app, null, config.analyticsConfiguration, Provider.nativeRequestQueue.get()!!, UserAgent.getUserAgent(app), { Provider.privacyPolicyConsent.get() },
        ) { }
        // LibraryAnalytics takes its configured loggers once a process; an activity's loggers take the same writes.
        val id = UUID.randomUUID()
        LibraryAnalytics.setActivityLoggers(id, loggers)
        try {
            LibraryAnalytics.write(Event.create("tab_opened").withAttribute("tab", "news"))
            var posted = ""
            waitUntil { posted = URL(server.url() + "/events/core").readText(); posted != "[]" }
            assertEquals("""[{"event": "tab_opened", "tab": "news"}]""", posted)
        } finally {
            LibraryAnalytics.removeActivityLoggers(id)
        }
    }

    /** The settings' debug info opens a mail to support with the app info as its text. */
    @Test
    fun debugInfoOpensAMailWithTheAppInfo() {
        DebugInfoSender(app).sendDebugInfo()

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto:support@company.example", intent.dataString)
        assertArrayEquals(arrayOf("support@company.example"), intent.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("BundleID: ${app.packageName}\n"))
    }

    /** A token that the entitlements refresh takes signs in, a second refresh with the same grants changes nothing, clearing signs out. */
    @Test
    fun loginStatesFollowTheEntitlementsToken() {
        val gateway = Provider.tokenGateway.get()!!
        val kept = gateway.token
        val entitlements = Provider.entitlementsProvider.get() ?: entitlements(gateway).also { Provider.entitlementsProvider.set(it) }
        fun forceRefresh() {
            var done = false
            CoroutineScope(Dispatchers.Unconfined).launch { entitlements.forceRefreshEntitlements(); done = true }
            waitUntil { done }
        }
        // A refresh that an earlier class left running never ends (its main-looper message went with
        // that test), and a refresh waits for it: it is let go.
        EntitlementsProvider::class.java.getDeclaredField("currentEntitlementsRefresh").apply { isAccessible = true }.set(entitlements, null)
        try {
            entitlements.clearEntitlements()
            val states = mutableListOf<LoginState>()
            LoginStateProvider().addLoginStateListener(object : LoginStateProvider.Listener {
                override fun onUserLoggedInStatusChanged(state: LoginState) { states += state }
            })

            gateway.token = "signed.in.reader"
            forceRefresh()
            forceRefresh()
            entitlements.clearEntitlements()
            assertEquals(listOf(LoginState.LOGGED_IN, LoginState.LOGGED_OUT), states)
        } finally {
            gateway.token = kept
        }
    }
}

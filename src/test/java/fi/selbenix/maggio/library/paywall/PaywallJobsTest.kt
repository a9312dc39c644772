/*
 * Runs the paywall flows after a launch against the stub server: signing in through the sign-in
 * page's JavaScript bridge, spending the news meter, and showing the launch welcome screen only
 * once. Views are found by type with find. idle advances the main looper a little so posted UI and
 * Rx work runs between steps. The meter and welcome tests build their own NewsPaywall from the
 * stored config's meter settings and the launched entitlements provider, each with its own
 * full-article loader.
 */
package fi.selbenix.maggio.library.paywall

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.news.NewsArticleHttpServer
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle
import fi.selbenix.maggio.library.start.AgainstStubServer
import fi.selbenix.maggio.library.start.StartSupport
import fi.selbenix.maggio.library.start.waitUntil
import fi.selbenix.maggio.library.ui.LaunchActivity
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.functions.Consumer
import java.time.Duration
import java.util.concurrent.Executors
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The paywall jobs, in the app as the launch sets it up against the stub server (its config's meter allows 2 free articles). */
@RunWith(RobolectricTestRunner::class)
class PaywallJobsTest : AgainstStubServer() {
    private val app = RuntimeEnvironment.getApplication()


    @Before
    fun newProcess() = StartSupport.newProcess(app)

    /**
     * Runs the main looper tasks that fall due within the next 10 ms of Robolectric's clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))

    private fun launch() {
        StartSupport.grantManifestPermissions(app)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitUntil { activity.isFinishing }
    }

    /**
     * Depth-first search in child order. It returns the view itself when it matches, and null when
     * no view in the tree has the type.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    @Test
    fun signInPageSignsInStoresTheUserAndRefreshesEntitlements() {
        launch()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        // As the library makes its sign-in presenter, here loading the page from its file.
        PurchaseFlowViewPresenter(null, AssetPackHtmlProvider.INSTANCE, AssetPackHtmlFile.SignInScreen, container, null, null, legacyAccessInformation())
            .presentView()
        idle()
        // presentView puts a WebView into the container. The page is loaded from its file, so the
        // URL ends with the asset's name; the URL doubles as the assertion message.
        val webView = find(container, WebView::class.java)!!
        assertTrue(shadowOf(webView).lastLoadedUrl, shadowOf(webView).lastLoadedUrl.endsWith("/sign-in.html"))

        // This token is posted as a did_sign_in message, carrying email, user id and token,
        // through the bridge object registered under the page's interface name, as the page script
        // would post it.
        val pageToken = "eyJhbGciOiJub25lIn0.eyJzdWIiOiJyZWFkZXIifQ."
        (shadowOf(webView).getJavascriptInterface("RichieAndroidPaywallJSI") as PaywallJavascriptInterface)
            .postMessage("{\"name\":\"did_sign_in\",\"payload\":{\"email\":\"reader@example.com\",\"userID\":\"reader\",\"userToken\":\"$pageToken\"}}")
        idle()
        // The profile takes the payload's email as its user name.
        assertEquals("reader@example.com", Provider.userProfile.get()!!.userName)
        // The refresh sends the page's token and stores the token that the entitlements server answers.
        val entitlements = Provider.entitlementsProvider.get()!!
        // Signing in triggers an entitlements refresh. The wait ends once the stored JWT is no
        // longer the page's token.
        waitUntil { entitlements.getJwt() != pageToken }
        // The token that replaced it still has three dot-separated parts.
        assertTrue(entitlements.getJwt()!!.split(".").size == 3)
    }

    @Test
    fun meterPassesTwoArticlesThenIsFull() {
        launch()
        // The meter settings come from the stored app config. The loader below returns every
        // article as metered and premium-only, so the meter alone decides access.
        val meterConfig = Provider.userProfile.get()!!.appConfig!!.paywallConfiguration!!.newsPaywallMeterConfig
        // The full article as the feed gives it: metered, for subscribers.
        val paywall = NewsPaywall.create(app, meterConfig, { article ->
            Single.just(NewsArticleFeedArticle().apply { id = article.id; publisherId = article.publisherId; accessEntitlements = listOf("premium"); metered = true })
        }, Provider.entitlementsProvider.get()!!)
        fun state(article: NewsArticle): NewsArticleAccessState {
            var state: NewsArticleAccessState? = null
            // state!! fails the test when nothing was emitted after idling.
            paywall.accessStateForArticle(article).subscribe(Consumer { state = it })
            idle()
            return state!!
        }
        // Three distinct ids, ending in 1, 2 and 3.
        val articles = (1..3).map { n -> NewsArticle().apply { id = "00000000-0000-4000-8000-00000000000$n" } }

        // Each of the first two articles goes from a metered offer to access through the meter
        // once access is requested.
        for (article in articles.take(2)) {
            assertEquals(NewsArticleAccessState.CanBeAccessedViaMeteredPaywall, state(article))
            paywall.requestMeteredAccessToArticle(article)
            idle()
            assertEquals(NewsArticleAccessState.HasAccess(NewsArticleAccessSource.Meter), state(article))
        }
        // With 2 free articles and both used, the third is refused, leaving 2 − 2 = 0.
        assertEquals(NewsArticleAccessState.MeteredPaywallFull, state(articles[2]))
        assertEquals(0, paywall.numberOfRemainingFreeArticles)
    }

    @Test
    fun welcomeScreenShowsOnLaunchOnce() {
        launch()
        val meterConfig = Provider.userProfile.get()!!.appConfig!!.paywallConfiguration!!.newsPaywallMeterConfig
        // The welcome flow needs no full article here, so the loader never emits.
        val paywall = NewsPaywall.create(app, meterConfig, { Single.never() }, Provider.entitlementsProvider.get()!!)
        // The app config as the sync stores it, with one screen to show on launch.
        AndroidVersionUtils.legacyPreferences(app).edit()
            .putString(UserProfile.WHO_AM_I, """{"show_on_launch": [{"asset": "paywall.html", "identifier": "welcome"}]}""").commit()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val iapContext = PaywallIapContext({ true })
        // Shared by both presenters and disposed at the end of the test.
        val purchaseManager = PurchaseManager(activity, iapContext, emptyList(), emptyList())
        // As LibraryActivity makes it, over a new container each launch.
        fun presenter(container: ViewGroup) = WelcomeViewPresenter(
            NewsArticleHttpServer({ null }, { null }, Executors.newSingleThreadScheduledExecutor(), Executors.newSingleThreadExecutor()),
            AssetPackHtmlProvider.INSTANCE, container, WelcomeViewPresenter.preferences(app), AndroidVersionUtils.legacyPreferences(app),
            purchaseManager, iapContext, paywall, Provider.userProfile.get()!!,
        )

        // Both presenters share the preference stores, purchase manager, iap context and paywall;
        // only the container differs between the two launches.
        val first = FrameLayout(activity).also { activity.setContentView(it) }
        var closed = false
        // The callback runs when the welcome screen closes, and closed records that it did.
        presenter(first).opportuneTimeToDisplayWelcomeView { closed = true }
        idle()
        val webView = find(first, WebView::class.java)!!
        // The page is loaded as data with a base URL, which can come after the first idle, hence
        // the wait.
        waitUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("<title>Subscribe</title>"))
        // The page's "skip" link closes the screen.
        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "maggio-callback://paywall/skip-screen")
        // Lets the skip take effect before closed is checked.
        idle()
        assertTrue(closed)

        val second = FrameLayout(activity)
        presenter(second).opportuneTimeToDisplayWelcomeView { }
        idle()
        // The second presenter adds no WebView, so the welcome screen shows only on the first
        // launch.
        assertNull(find(second, WebView::class.java))
        purchaseManager.dispose()
    }
}

/*
 * Checks how ViewModelProvider turns NewsPaywall's access decision into a ViewModel.State for four
 * feed articles, with an entitlements provider that holds nothing. The articles differ only in
 * their access fields, so each state follows from one field: none, metered, premium only, or
 * premium preferring an overlay. A local loader serves each article's full JSON to the paywall.
 * The state helper subscribes to the view model and idles the main looper so the result is
 * delivered before it is read. Requesting metered access for the second article between two reads
 * shows its change from overlay to strip.
 */
package fi.selbenix.maggio.library.news.paywall

import android.os.Looper
import com.google.gson.Gson
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.entitlements.EntitlementsAnalyticsDataStore
import fi.selbenix.maggio.library.entitlements.EntitlementsEndpoint
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.UserProfilePurchasedProductsGateway
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle
import fi.selbenix.maggio.library.news.NewsFeedParser
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.paywall.NewsPaywallMeterConfig
import fi.selbenix.rxjava.Single
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The article screen's paywall view model from the paywall's access states (no entitlements held). */
@RunWith(RobolectricTestRunner::class)
class PaywallViewModelTest {
    @Test
    fun accessStatesMapToNoneStripOverlayAndPaywall() {
        val app = RuntimeEnvironment.getApplication()
        // With allowNetworkUpdate answering false, the states below rest on holding no
        // entitlements.
        val entitlements = EntitlementsProvider(
            EntitlementsEndpoint.create("http://127.0.0.1:9/entitlements", null),
            Provider.urlAsyncFactory.get()!!,
            Provider.tokenGateway.get()!!,
            UserProfilePurchasedProductsGateway.INSTANCE,
            Gson(),
            EntitlementsAnalyticsDataStore(app, Gson()),
            allowNetworkUpdate = { false },
        )
        // Allows three free articles per calendar month, so the single metered request below stays
        // within the meter.
        val meterConfig = Gson().fromJson(
            """{"free_articles_for_period":3,"calendar_period":"month",
               "display_config":{"meter_free_articles_text":{"one":"%d free article","other":"%d free articles"},"meter_get_access_text":"Get access"}}""",
            NewsPaywallMeterConfig::class.java,
        )
        val articles = """{"articles":[
            {"id":"33333333-0000-4000-8000-000000000001","publisher_id":"p1","list_layout_style":"big"},
            {"id":"33333333-0000-4000-8000-000000000002","publisher_id":"p2","list_layout_style":"big","access_entitlements":["premium"],"metered":true},
            {"id":"33333333-0000-4000-8000-000000000003","publisher_id":"p3","list_layout_style":"big","access_entitlements":["premium"]},
            {"id":"33333333-0000-4000-8000-000000000004","publisher_id":"p4","list_layout_style":"big","access_entitlements":["premium"],"prefers_overlay_paywall":true}]}"""
        val feed = NewsFeedParser.parseNewsFeed(articles).articles!!
        // The same JSON read as raw maps, so the loader can re-serialize each entry exactly as it
        // stands.
        val fullArticles = Gson().fromJson(articles, Map::class.java)["articles"] as List<*>
        // The loader pairs a feed article with the raw entry at the same position and parses that
        // entry with the single-article Gson. For example, feed[2] yields the p3 entry with its
        // premium entitlement.
        val paywall = NewsPaywall.create(app, meterConfig, { article ->
            Single.just(NewsFeedParser.singleArticleGson().fromJson(Gson().toJson(fullArticles[feed.indexOf(article)]), NewsArticleFeedArticle::class.java))
        }, entitlements)
        val provider = ViewModelProvider(paywall, AssetPackHtmlProvider.INSTANCE)
        fun state(index: Int): ViewModel.State {
            var model: ViewModel? = null
            // The callback receives a value and an error, and only the value is kept. model!!
            // fails the test when idling delivered nothing.
            provider.viewModel(feed[index]).subscribe { value, _ -> model = value }
            shadowOf(Looper.getMainLooper()).idle()
            return model!!.state
        }

        assertEquals(ViewModel.State.NONE, state(0))
        assertEquals(ViewModel.State.METER_OVERLAY, state(1))
        // Uses one of the three free articles on p2, after which its state reads as a strip
        // instead of an overlay.
        paywall.requestMeteredAccessToArticle(feed[1])
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ViewModel.State.METER_STRIP, state(1))
        assertEquals(ViewModel.State.PAYWALL, state(2))
        assertEquals(ViewModel.State.PAYWALL_OVERLAY, state(3))
    }
}

/*
 * Builds the editions stack by hand against the stub server. An entitlements provider sits on the
 * server's entitlements endpoint, and a token provider over it feeds the standalone editions
 * source. A latest-editions content provider is configured for the orga/daily product.
 * Initialization and a feed update are launched, then the test waits for the content flow's replay
 * cache and checks its main titles. After each test the editions holder's static instance is
 * cleared by reflection.
 */
package fi.selbenix.maggio.library.ui.editions.latesteditions

import com.google.gson.Gson
import fi.selbenix.ads.AdManager
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.editions.EditionsHolder
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.editions.EditionsTokenProvider
import fi.selbenix.maggio.library.entitlements.EntitlementsAnalyticsDataStore
import fi.selbenix.maggio.library.entitlements.EntitlementsEndpoint
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.UserProfilePurchasedProductsGateway
import fi.selbenix.maggio.library.start.AgainstStubServer
import fi.selbenix.maggio.library.start.waitUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The latest-editions screen's content over the stub catalog (stubs/data/editions). */
@RunWith(RobolectricTestRunner::class)
class LatestEditionsContentTest : AgainstStubServer() {
    @After
    fun tearDown() {
        // Sets the private static field named instance to null, so a holder created here does not
        // outlive the test in the same process.
        EditionsHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Once the feed is updated, the main product's newest edition is emitted. */
    @Test
    fun contentProviderEmitsTheNewestEditionOfTheMainProduct() {
        val app = RuntimeEnvironment.getApplication()
        // Entitlements are fetched by POST from the stub server's endpoint, and network updates
        // are always allowed; the other parts are the app's shared Provider values.
        val entitlements = EntitlementsProvider(
            EntitlementsEndpoint.create(server.url() + "/entitlements", "POST"),
            Provider.urlAsyncFactory.get()!!,
            Provider.tokenGateway.get()!!,
            UserProfilePurchasedProductsGateway.INSTANCE,
            Gson(),
            EntitlementsAnalyticsDataStore(app, Gson()),
            allowNetworkUpdate = { true },
        )
        val editions = EditionsStandalone("stub-app", EditionsTokenProvider(entitlements), app, AdManager(true), 0f, AppdataNetworkingImpl(app), UserProfile.nonNullInstance(app))
        val scope = CoroutineScope(Dispatchers.Unconfined)
        // Only orga/daily is a main product; the three null settings are left unset.
        val content = LatestEditionsFragmentContentProvider(LatestEditionsFragmentConfig(listOf("orga/daily"), null, null, null), editions, scope)
        // The feed is updated only if initialize reports success; otherwise the flow never fills
        // and the wait below fails.
        scope.launch { if (editions.initialize()) editions.updateFeed() }

        waitUntil { content.contentFlow.replayCache.isNotEmpty() }
        // single fails if more than one content value was replayed; with one main product, one
        // title is expected.
        assertEquals(listOf("Daily 3.5."), content.contentFlow.replayCache.single().main.map { it.title })
    }
}

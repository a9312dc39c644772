/*
 * Builds EntitlementsProvider the way the launch does, against the stub server's /entitlements
 * with POST, and drives it with forced refreshes. A dotted token yields no entitlements and no
 * unauthorized signal, while a token without dots triggers one. forceRefresh bridges the suspend
 * refresh into the test. The second test hands a login link to ExternalUrlLoginHandler and checks
 * that the token from its query lands in the shared token gateway.
 */
package fi.selbenix.maggio.library.entitlements

import android.content.Intent
import android.net.Uri
import com.google.gson.Gson
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.login.authentication.ExternalUrlLoginHandler
import fi.selbenix.maggio.library.start.AgainstStubServer
import fi.selbenix.maggio.library.start.waitUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Entitlements against the stub server's /entitlements, and the sign-in by a login link. */
@RunWith(RobolectricTestRunner::class)
class EntitlementsJobsTest : AgainstStubServer() {
    private val app = RuntimeEnvironment.getApplication()


    /** The provider as the launch makes it from the app config's entitlements URL and method. */
    private fun provider(gateway: TokenGateway) = EntitlementsProvider(
        EntitlementsEndpoint.create(server.url() + "/entitlements", "POST"),
        Provider.urlAsyncFactory.get()!!, gateway, UserProfilePurchasedProductsGateway.INSTANCE, Gson(),
        EntitlementsAnalyticsDataStore(app, Gson()), allowNetworkUpdate = { true },
    )

    /**
     * Unconfined starts the coroutine on the calling thread, and it resumes wherever its
     * suspension ends. done flips only after the refresh returns, while waitUntil keeps running
     * the main looper.
     */
    private fun forceRefresh(provider: EntitlementsProvider) {
        var done = false
        CoroutineScope(Dispatchers.Unconfined).launch { provider.forceRefreshEntitlements(); done = true }
        waitUntil { done }
    }

    @Test
    fun forcedRefreshGrantsNothingAndANonJwtBearerIsLoggedOut() {
        val gateway = DistFreeTokenGateway(UserProfile.newInstance(app)!!)
        val provider = provider(gateway)
        var unauthorized = 0
        // The subscription counts emissions for the whole test, so the final count of 1 means the
        // first refresh emitted none.
        provider.unauthorizedResponseObservable.subscribe { unauthorized++ }

        gateway.token = "signed.in.user"
        forceRefresh(provider)
        // The provider's JWT is not the gateway token copied as is.
        assertNotEquals("signed.in.user", provider.getJwt())
        assertEquals(emptyList<String>(), provider.getCurrentEntitlements())
        assertEquals(0, unauthorized)

        gateway.token = "not-a-jwt"
        forceRefresh(provider)
        assertEquals(1, unauthorized)
    }

    @Test
    fun loginLinkStoresItsTokenInTheGateway() {
        // The shared provider is set only when unset, so one placed by an earlier test is kept.
        if (!Provider.entitlementsProvider.isSet) Provider.entitlementsProvider.set(provider(Provider.tokenGateway.get()!!))
        var processed = false
        val handler = ExternalUrlLoginHandler(app, UserProfile.newInstance(app)!!) { _: Boolean -> processed = true }
        // The link's query carries the token T and the display name N.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("app://login?token=T&displayname=N"))

        // true means the intent was taken as a login link; processed shows the completion callback
        // ran.
        assertTrue(handler.checkLoginIntent(intent))
        assertEquals("T", Provider.tokenGateway.get()!!.token)
        assertTrue(processed)
    }
}

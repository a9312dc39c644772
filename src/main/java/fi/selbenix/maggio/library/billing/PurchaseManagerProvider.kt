package fi.selbenix.maggio.library.billing

import android.content.Context
import fi.selbenix.maggio.library.UserProfile

/**
 * Makes a PurchaseManager for the subscription products of the app config's paywall, or gives
 * null when the config has no paywall products.
 */
object PurchaseManagerProvider {
    fun productDetailManager(context: Context, events: PurchaseManager.Events): PurchaseManager? {
        val iapProducts = UserProfile.newInstance(context)?.appConfig?.paywallConfiguration?.iapProducts ?: return null
        val subscriptionIds = iapProducts.subscriptionProducts.orEmpty().mapNotNull { it.identifier }
        return PurchaseManager(context, events, emptyList(), subscriptionIds)
    }
}

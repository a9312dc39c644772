/*
 * Decides how a billing product should be bought, then starts that flow. The user profile and the
 * owned purchases are fetched together. Once both arrive, a subscription product whose
 * subscription group already holds a different owned subscription goes to updateSubscription with
 * that purchase's token. Every other case goes to purchase. If either fetch fails, nothing is
 * bought and an error report carrying the product id is sent.
 */
package fi.selbenix.maggio.library.billing

import fi.selbenix.common.Log
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.billing.operations.FetchAllPurchasesResult
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.functions.BiFunction

/**
 * Wraps the callback-based fetchAllPurchases so it can be zipped; a failed fetch becomes an error
 * of this Single.
 */
private fun PurchaseManager.fetchAllPurchasesSingle(): Single<InAppPurchaseDescriptions> {
    return Single.create<InAppPurchaseDescriptions> { emitter ->
        fetchAllPurchases(object : FetchAllPurchasesResult {
            override fun fetchedSuccessfully(inAppPurchaseDescriptions: InAppPurchaseDescriptions) = emitter.onSuccess(inAppPurchaseDescriptions)
            override fun fetchFailed() {
                emitter.onError(Exception("Could not get purchases"))
            }
        })
    }
}

fun PurchaseManager.purchaseWithSubscriptionUpgradeCheck(product: InAppBillingProduct) {
    val userProfileSingle = Provider.userProfile.single
    val purchasesSingle = fetchAllPurchasesSingle()

    Single.zip(
            userProfileSingle,
            purchasesSingle,
            BiFunction { userProfile: UserProfile, allPurchases: InAppPurchaseDescriptions ->
                if (!product.isSubscription || allPurchases.subscriptions.isEmpty()) {
                    // A product that is not a subscription, or a user with no subscriptions,
                    // cannot need an upgrade.
                    return@BiFunction PurchaseCheckResult.Purchase(product)
                }
                val iapProducts = userProfile.appConfig?.paywallConfiguration?.iapProducts
                        ?: return@BiFunction PurchaseCheckResult.Purchase(product)
                // A product in no subscription group is a plain purchase.
                val productIds = iapProducts.subscriptionGroups?.firstOrNull { it.productIds.contains(product.identifier) }?.productIds
                val mySubscription = allPurchases.subscriptions
                        .firstOrNull { purchase ->
                            productIds?.any { purchase.productId == it } ?: false
                        }
                // Example: group [monthly, yearly] and the user owns monthly. Buying monthly gives
                // a plain purchase, buying yearly gives SubscriptionUpdate with monthly's token,
                // and with no owned subscription in the group it is a plain purchase.
                val mySub = mySubscription?.takeIf { purchase -> purchase.productId == product.identifier }
                mySub?.let { PurchaseCheckResult.Purchase(product) }
                        ?: mySubscription?.let { PurchaseCheckResult.SubscriptionUpdate(product, it.purchaseToken) }
                        ?: PurchaseCheckResult.Purchase(product)
            }
    )
            .subscribeBy({ throwable ->
                Log.error(throwable)
                // Reached when either source fails, including the fetch failure raised above.
                val message: String? = throwable.message
                val className: String = throwable.javaClass.name
                RichieErrorReporting.sendErrorReport("Starting purchase failed",
                        "Extra info", mapOf("Exception message" to message, "Exception class name" to className, "Product id" to product.identifier))
            }, {
                // Runs only after both fetches have succeeded.
                when (it) {
                    is PurchaseCheckResult.Purchase -> purchase(it.product)
                    is PurchaseCheckResult.SubscriptionUpdate -> updateSubscription(it.product, it.purchaseToken)
                }
            })
}

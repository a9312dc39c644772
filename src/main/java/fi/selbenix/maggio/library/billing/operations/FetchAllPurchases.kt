/*
 * Reads all one-time and subscription purchases from the billing client and hands them, combined
 * into one description object, to a result callback on the UI executor. Each product type gets its
 * own Single, which runs the async query and parses each purchase's JSON with one shared Gson.
 * Only acknowledged, non-pending purchases are emitted. If any purchase is unacknowledged, the
 * list goes to acknowledgePurchases and the query runs once more with re-fetching disabled. A
 * second round of unacknowledged purchases fails that Single instead of looping.
 */
package fi.selbenix.maggio.library.billing.operations

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.google.gson.Gson
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.rx.onErrorIfNotDisposed
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.billing.InAppBillingPurchase
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.SingleEmitter
import fi.selbenix.rxjava.schedulers.Schedulers

fun fetchAllPurchases(billingClient: BillingClient, fetchAllPurchasesResult: FetchAllPurchasesResult) {
    val gson = Gson()
    val single1 = fetchPurchases(billingClient, BillingClient.ProductType.INAPP, gson)
    val single2 = fetchPurchases(billingClient, BillingClient.ProductType.SUBS, gson)

    // zip emits only when both queries succeed. An error from either one gives a single
    // fetchFailed call, and no partial result is delivered.
    Single.zip(single1, single2) { inPurchases, subscriptions ->
        InAppPurchaseDescriptions(inPurchases, subscriptions)
    }.observeOn(Schedulers.from(ExecutorPool.uiExecutor))
        .subscribeBy(
            onError = {
                fetchAllPurchasesResult.fetchFailed()
            },
            onSuccess = {result ->
                fetchAllPurchasesResult.fetchedSuccessfully(result)
            }
        )
}

/**
 * @param canFetchAgainAfterAcknowledgement when fetching again after acknowledgement, must only fetch once to avoid an infinite loop.
 */
private fun fetchPurchases(
    billingClient: BillingClient,
    productType: String,
    gson: Gson,
    canFetchAgainAfterAcknowledgement: Boolean = true
): Single<List<InAppBillingPurchase>> {
    // Single.create defers the query until subscription, so each subscribe starts a fresh
    // queryPurchasesAsync call.
    return Single.create { source ->
        val callback = PurchasesResponseListener { billingResult, purchases ->
            handlePurchasesResponse(
                source,
                productType,
                canFetchAgainAfterAcknowledgement,
                billingClient,
                gson,
                billingResult,
                purchases
            )
        }
        billingClient.queryPurchasesAsync(productType, callback)
    }
}

private fun acknowledgePurchasesAndReFetch(
    billingClient: BillingClient,
    productType: String,
    gson: Gson,
    nonAcknowledgedPurchases: List<Purchase>
): Single<List<InAppBillingPurchase>> {
    return  acknowledgePurchases(billingClient, nonAcknowledgedPurchases)
        .flatMap {
            // Passing false means unacknowledged purchases still reported on this second query end
            // in an error rather than another acknowledge round.
            fetchPurchases(
                billingClient,
                productType,
                gson,
                canFetchAgainAfterAcknowledgement = false
            )
        }
}

private fun handlePurchasesResponse(
    emitter: SingleEmitter<List<InAppBillingPurchase>>,
    productType: String,
    canFetchAgainAfterAcknowledgement: Boolean,
    billingClient: BillingClient,
    gson: Gson,
    billingResult: BillingResult,
    purchases: List<Purchase>
) {
    // Any response code other than OK fails the Single with a message naming the product type.
    when (billingResult.responseCode) {
        BillingClient.BillingResponseCode.OK -> {
            val subs = mutableListOf<InAppBillingPurchase>()
            val nonAcknowledgedPurchases = mutableListOf<Purchase>()

            // Unacknowledged purchases are set aside, whatever their state, and never emitted from
            // this pass. Acknowledged pending ones are dropped.
            purchases.forEach { purchase ->
                val currentPurchase: InAppBillingPurchase =
                    gson.fromJson(purchase.originalJson, InAppBillingPurchase::class.java)

                if (!purchase.isAcknowledged) {
                    nonAcknowledgedPurchases.add(purchase)
                } else {
                    // Do not add purchases which are pending into the list.
                    if (currentPurchase.purchaseState == Purchase.PurchaseState.PENDING) {
                        return@forEach
                    }
                    subs.add(currentPurchase)
                }
            }

            // Example: with three purchases, two acknowledged and one not, the first pass
            // acknowledges the one and queries again. On the second pass all three are
            // acknowledged and they are emitted, minus any pending ones.
            if (nonAcknowledgedPurchases.isEmpty()) {
                emitter.onSuccessIfNotDisposed(subs)
            } else if (canFetchAgainAfterAcknowledgement) {
                acknowledgePurchasesAndReFetch(
                    billingClient,
                    productType,
                    gson,
                    nonAcknowledgedPurchases
                ).subscribeBy(
                    onError = {
                        emitter.onErrorIfNotDisposed(it)
                    },
                    onSuccess = {
                        // This does not get any unacknowledged purchases, because they should have been
                        // acknowledged in the previous acknowledgePurchases call.
                        emitter.onSuccessIfNotDisposed(it)
                    }
                )
            } else {
                // Reached only on the re-fetch pass, when the query still reports unacknowledged
                // purchases after acknowledgement.
                emitter.onErrorIfNotDisposed(Exception("acknowledging purchases failed"))
            }
        }

        else -> emitter.onErrorIfNotDisposed(Exception("Could not get purchases for type: $productType"))
    }
}

/*
 * Wraps a Play Billing client whose connection starts on construction, and holds back each billing
 * request until setup has finished. The init block creates a SingleSubject, builds the client with
 * the given purchases listener and pending purchases enabled, and starts the connection; the setup
 * callback then completes the subject. Request methods capture the current client and chain their
 * action onto that subject, either by subscribing or by mapping. After dispose clears the client,
 * requests only log a warning and return false or nothing.
 */
package fi.selbenix.maggio.library.billing

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener

import fi.selbenix.common.Log
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.billing.operations.FetchAllPurchasesResult
import fi.selbenix.maggio.library.billing.operations.ProductDetailsUpdate
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject

internal class BillingServiceConnector(
    context: Context,
    purchasesUpdatedListener: PurchasesUpdatedListener,
) {
    /**
     * Completed with Unit when billing setup finishes, so requests wait on it instead of calling
     * the client before it is connected.
     */
    private var serviceConnectionInitialized: SingleSubject<Unit>? = null
    private var billingClient: BillingClient? = null

    init {
        // The setup callback captures this local subject, so its completion goes straight to this
        // instance's subject.
        SingleSubject.create<Unit>().also { created ->
            serviceConnectionInitialized = created
            billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build()
                .also { billingClient ->
                    billingClient.startConnection(
                        object : BillingClientStateListener {
                            override fun onBillingSetupFinished(
                                billingResult: BillingResult,
                            ) {
                                Log.debug("")
                                // billingResult is not read here, so waiting requests proceed
                                // whatever response code setup returned.
                                created.onSuccess(Unit)
                            }

                            // Only logs; the subject stays completed and no reconnection is
                            // started here.
                            override fun onBillingServiceDisconnected() {
                                Log.debug("")
                            }
                        },
                    )
                }
        }
    }

    /**
     * Ends the connection and drops the client, so any later request stops at the null guard.
     */
    fun dispose() {
        billingClient?.endConnection()
        billingClient = null
    }

    fun fetchAllPurchases(fetchAllPurchasesResult: FetchAllPurchasesResult) {
        // The client is captured at call time, and the deferred action uses this reference.
        val billingClient = this.billingClient ?: run {
            Log.warn("Billing service not active.")
            return
        }
        serviceConnectionInitialized?.subscribeBy(
            onSuccess = fetchAllPurchasesObserver(
                billingClient = billingClient,
                fetchAllPurchasesResult = fetchAllPurchasesResult,
            ),
        )
    }

    fun startPurchase(
        activity: Activity,
        product: InAppBillingProduct,
    ): Single<Boolean> {
        val billingClient = this.billingClient ?: run {
            Log.warn("Billing service not active.")
            return Single.just(false)
        }
        // The action built here becomes the map function, applied to the Unit emitted once setup
        // completes; with no subject the caller gets false.
        val purchaseAction = serviceConnectionInitialized?.map(
            startPurchaseAction(
                billingClient = billingClient,
                activity = activity,
                product = product,
            ),
        )

        return purchaseAction ?: Single.just(false)
    }

    fun startSubscriptionUpdate(
        activity: Activity,
        newProduct: InAppBillingProduct,
        oldPurchaseToken: String,
    ): Single<Boolean> {
        val billingClient = this.billingClient ?: run {
            Log.warn("Billing service not active.")
            return Single.just(false)
        }

        val purchaseAction = serviceConnectionInitialized?.map(
            startSubscriptionUpdateAction(
                billingClient = billingClient,
                activity = activity,
                newProduct = newProduct,
                oldPurchaseToken = oldPurchaseToken,
            ),
        )

        return purchaseAction ?: Single.just(false)
    }

    fun updateProductDetails(
        type: String,
        productIdentifiers: ArrayList<String>,
        updateProductsResult: ProductDetailsUpdate.UpdateProductsResult,
    ) {
        val billingClient = this.billingClient ?: run {
            Log.warn("Billing service not active.")
            return
        }
        serviceConnectionInitialized?.subscribeBy(
            onSuccess = updateProductDetailsAction(
                billingClient = billingClient,
                type = type,
                productIdentifiers = productIdentifiers,
                updateProductsResult = updateProductsResult,
            ),
        )
    }

    companion object {
        /**
         * SkuType strings to pass as the type argument of updateProductDetails.
         */
        const val TYPE_SUBS = BillingClient.SkuType.SUBS
        const val TYPE_INAPP = BillingClient.SkuType.INAPP
    }
}

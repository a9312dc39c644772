/*
 * Constructing the manager at once asks the connector for both product lists, so events must be
 * ready for calls before the constructor returns. Each request first reports that it has begun,
 * and its result later arrives through a matching success or failure callback. Purchases and
 * subscription updates can only start when the context is an Activity. The manager passes itself
 * to the connector as the PurchasesUpdatedListener, so the flow's outcome comes back through
 * onPurchasesUpdated. A success is reported only after a full purchase fetch succeeds.
 */
package fi.selbenix.maggio.library.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.billing.operations.FetchAllPurchasesResult
import fi.selbenix.maggio.library.billing.operations.ProductDetailsUpdate
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.rxjava.disposables.CompositeDisposable

/**
 * The app's side of Play Billing: fetches the configured products, starts purchases and
 * subscription updates, restores purchases, and reports each step to [events]. A store that
 * cannot be reached answers with errors, so nothing counts as paid.
 */
class PurchaseManager(
    private val context: Context,
    private val events: Events,
    private val singleProductIds: List<String>,
    private val subscriptionProductIds: List<String>,
) : PurchasesUpdatedListener {

    /**
     * onStartPurchase fires before a flow is launched, and onPurchaseStarted fires only once the
     * launch reports true.
     */
    interface Events {
        fun onPurchaseStarted()
        fun onPurchaseCompleted(purchases: InAppPurchaseDescriptions)
        fun onPurchaseFailed()
        fun onPurchaseCanceled()
        fun onStartPurchase(product: InAppBillingProduct)
        fun onStartPurchaseFailed()
        fun onSingleProductsUpdating()
        fun onSingleProductsReceived(singleProducts: List<InAppBillingProduct>)
        fun onSingleProductsFailed()
        fun onSubscriptionProductsUpdating()
        fun onSubscriptionProducts(subscriptionProducts: List<InAppBillingProduct>)
        fun onSubscriptionProductsFailed()
        fun onRestoreStarted()
        fun onRestoreCompleted(restoredProducts: InAppPurchaseDescriptions)
        fun onRestoreFailed()
    }

    /**
     * Property initialisers and init blocks run in textual order, so this must stay above init;
     * moved below, updateProducts would find it null.
     */
    private val connector = BillingServiceConnector(context, this)
    private val disposables = CompositeDisposable()

    init {
        updateProducts()
    }

    /**
     * The subscription request does not wait for the in-app request's result. Ids are copied into
     * new ArrayLists because the connector takes that type.
     */
    fun updateProducts() {
        events.onSingleProductsUpdating()
        connector.updateProductDetails(BillingServiceConnector.TYPE_INAPP, ArrayList(singleProductIds),
            object : ProductDetailsUpdate.UpdateProductsResult {
                override fun productUpdateFailed() = events.onSingleProductsFailed()
                override fun productsUpdated(inAppProducts: List<InAppBillingProduct>) = events.onSingleProductsReceived(inAppProducts)
            })
        events.onSubscriptionProductsUpdating()
        connector.updateProductDetails(BillingServiceConnector.TYPE_SUBS, ArrayList(subscriptionProductIds),
            object : ProductDetailsUpdate.UpdateProductsResult {
                override fun productUpdateFailed() = events.onSubscriptionProductsFailed()
                override fun productsUpdated(inAppProducts: List<InAppBillingProduct>) = events.onSubscriptionProducts(inAppProducts)
            })
    }

    fun fetchAllPurchases(fetchAllPurchasesResult: FetchAllPurchasesResult) = connector.fetchAllPurchases(fetchAllPurchasesResult)

    /**
     * Uses the same full fetch that confirms a purchase, but reports through the restore events.
     */
    fun restorePurchases() {
        events.onRestoreStarted()
        fetchAllPurchases(object : FetchAllPurchasesResult {
            override fun fetchedSuccessfully(inAppPurchaseDescriptions: InAppPurchaseDescriptions) = events.onRestoreCompleted(inAppPurchaseDescriptions)
            override fun fetchFailed() = events.onRestoreFailed()
        })
    }

    fun purchase(product: InAppBillingProduct) = launch(product) { connector.startPurchase(it, product) }

    fun updateSubscription(product: InAppBillingProduct, oldPurchaseToken: String) =
        launch(product) { connector.startSubscriptionUpdate(it, product, oldPurchaseToken) }

    /**
     * With a non-Activity context, onStartPurchase is followed at once by onStartPurchaseFailed
     * and no flow begins, because Play Billing launches its flow from an Activity. A start that
     * emits false, or that errors, is also reported as onStartPurchaseFailed.
     */
    private fun launch(product: InAppBillingProduct, start: (Activity) -> fi.selbenix.rxjava.Single<Boolean>) {
        events.onStartPurchase(product)
        val activity = context as? Activity ?: return events.onStartPurchaseFailed()
        disposables.add(start(activity).subscribeBy(
            onError = { events.onStartPurchaseFailed() },
            onSuccess = { started -> if (started) events.onPurchaseStarted() else events.onStartPurchaseFailed() },
        ))
    }

    /** The purchase flow's outcome: a completed purchase is confirmed by fetching all purchases. */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // On OK, the purchases list passed in is not used; everything is fetched again.
        // onPurchaseCompleted therefore gets all owned in-app and subscription purchases, and a
        // failing fetch turns a successful flow into onPurchaseFailed.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> fetchAllPurchases(object : FetchAllPurchasesResult {
                override fun fetchedSuccessfully(inAppPurchaseDescriptions: InAppPurchaseDescriptions) = events.onPurchaseCompleted(inAppPurchaseDescriptions)
                override fun fetchFailed() = events.onPurchaseFailed()
            })
            // USER_CANCELED gets its own event, and every other non-OK code ends in
            // onPurchaseFailed.
            BillingClient.BillingResponseCode.USER_CANCELED -> events.onPurchaseCanceled()
            else -> events.onPurchaseFailed()
        }
    }

    /**
     * Clearing drops the pending start subscriptions, so their results are no longer reported,
     * before the connector is released.
     */
    fun dispose() {
        disposables.clear()
        connector.dispose()
    }
}

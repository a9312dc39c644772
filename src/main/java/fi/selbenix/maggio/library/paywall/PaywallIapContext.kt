/*
 * Turns purchase-manager events into analytics events, entitlement refreshes and paywall
 * callbacks. The single and subscription product lists are cached as they arrive, and the paywall
 * is told once both lists are present. A purchase is tracked from onStartPurchase until a
 * completion, failure or cancellation event reports it and clears it. Completed purchases and
 * restores both pass through updateEntitlementsWithPurchases before their follow-up work runs.
 * Restore analytics are written only when restoreIsTriggeredByUser returns true at the moment of
 * each event.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.billing.InAppBillingProduct
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.maggio.library.entitlements.UserProfilePurchasedProductsGateway
import fi.selbenix.maggio.library.event.LibraryAnalytics

/**
 * onRestoreSubscriptionCallback receives the restored products and false after a successful
 * restore, or null and true after a failed one.
 */
class PaywallIapContext(
    private val restoreIsTriggeredByUser: () -> Boolean,
    private val onRestoreSubscriptionCallback:
    ((InAppPurchaseDescriptions?, Boolean) -> Unit)? = null
) : PurchaseManager.Events {

    /**
     * Receives the product identifier on both failure and cancellation, so the two cases look the
     * same to a listener.
     */
    interface PurchaseErrorListener {
        fun onPurchaseError(identifier: String)
    }

    /**
     * Fires on every list arrival once both lists are non-null, so a later refresh of either list
     * fires it again.
     */
    var onUpdateIapProductsCallback: (() -> Unit)? = null

    /**
     * Resolved once at construction, so if the gateway is not configured then, purchases are never
     * written to it or read from it by this object.
     */
    private val userProfilePurchasedProductsGateway = (
            if (UserProfilePurchasedProductsGateway.INSTANCE.isConfigured())
                UserProfilePurchasedProductsGateway.INSTANCE
            else null
            )

    /**
     * Null means the list has not arrived yet; the failure callbacks leave the cached lists
     * unchanged.
     */
    private var singleProducts: List<InAppBillingProduct>? = null
    private var subscriptionProducts: List<InAppBillingProduct>? = null
    /**
     * Holds the gateway's products when a restore starts and is replaced by the restored products
     * after a successful restore.
     */
    private var currentProducts: InAppPurchaseDescriptions? = null
    /**
     * Null means no purchase is in progress; each finishing handler reads this value and then
     * clears it.
     */
    private var productBeingPurchased: InAppBillingProduct? = null
    var purchaseErrorListener: PurchaseErrorListener? = null
    var restoredActiveSubscriptionCallback: (() -> Unit)? = null

    /**
     * Singles are searched first, so an identifier present in both lists resolves to the single
     * product.
     */
    fun productForIdentifier(identifier: String): InAppBillingProduct? {
        val matchingSingle = singleProducts?.firstOrNull { it.identifier == identifier }
        val matchingSubscription = subscriptionProducts?.firstOrNull { it.identifier == identifier }
        return matchingSingle ?: matchingSubscription
    }

    private fun checkProductsUpdated() {
        if (singleProducts != null && subscriptionProducts != null) {
            onUpdateIapProductsCallback?.invoke()
        }
    }

    //region Analytics
    private fun analyticsPurchaseBegan(product: InAppBillingProduct) {
        LibraryAnalytics.write(createIapProductEvent("IAP Purchase Began", product))
    }

    private fun analyticsPurchaseSucceeded(product: InAppBillingProduct) {
        LibraryAnalytics.write(createIapProductEvent("Purchase Successful", product))
    }

    private fun analyticsPurchaseFailed(product: InAppBillingProduct) {
        LibraryAnalytics.write(createIapProductEvent("Purchase Failed", product))
    }

    private fun analyticsPurchaseCanceled(product: InAppBillingProduct) {
        LibraryAnalytics.write(createIapProductEvent("Purchase Cancelled", product))
    }

    /**
     * Every purchase event carries the same three attributes taken from the product: gross price,
     * purchase type and currency.
     */
    private fun createIapProductEvent(name: String, product: InAppBillingProduct): Event {
        return Event.create(name)
            .withAttribute("PriceGross", product.getPriceForAnalytics())
            .withAttribute("PurchaseType", product.getTypeForAnalytics())
            .withAttribute("Currency", product.priceCurrencyCode)
    }
    //endregion


    private fun updateEntitlementsWithPurchases(
        purchasedProducts: InAppPurchaseDescriptions,
        completion: () -> Unit
    ) {
        // Make sure we have the latest purchase data
        userProfilePurchasedProductsGateway?.purchasedProducts = purchasedProducts

        val onSuccess = completion

        val entitlementsProvider = getEntitlementsProvider()
        if (entitlementsProvider != null) {
            val result = entitlementsProvider.refreshEntitlementsIgnoringExpiryWithCallback()
            if (result != null && result.subscribeBy(onSuccess = { onSuccess() }) != null) {
                return
            }
        }
        onSuccess()
    }


    override fun onPurchaseStarted() {

    }

    /**
     * Only reports success while a started purchase is still tracked, so a completion with no
     * tracked product writes no analytics.
     */
    override fun onPurchaseCompleted(purchases: InAppPurchaseDescriptions) {
        updateEntitlementsWithPurchases(purchases) {
            if (productBeingPurchased != null) {
                purchaseSucceeded()
            }
        }
    }

    override fun onPurchaseFailed() {
        purchaseFailed()
    }

    override fun onPurchaseCanceled() {
        purchaseCanceled()
    }

    /**
     * The three finishing handlers clear the product last, so a second finishing event for the
     * same purchase only logs an error.
     */
    private fun purchaseSucceeded() {
        val product = productBeingPurchased
        if (product == null) {
            Log.error("No product being purchased!")
            return
        }
        analyticsPurchaseSucceeded(product)
        this.productBeingPurchased = null
    }

    private fun purchaseFailed() {
        val product = productBeingPurchased
        if (product == null) {
            Log.error("No product being purchased!")
            return
        }
        // The listener is notified before the analytics event is written.
        purchaseErrorListener?.onPurchaseError(product.identifier)
        analyticsPurchaseFailed(product)
        this.productBeingPurchased = null
    }

    private fun purchaseCanceled() {
        val product = productBeingPurchased
        if (product == null) {
            Log.error("No product being purchased!")
            return
        }
        purchaseErrorListener?.onPurchaseError(product.identifier)
        analyticsPurchaseCanceled(product)
        this.productBeingPurchased = null
    }

    /**
     * Starting a new purchase overwrites any product still being tracked without reporting it.
     */
    override fun onStartPurchase(product: InAppBillingProduct) {
        productBeingPurchased = product
        analyticsPurchaseBegan(product)
    }

    /**
     * A purchase that fails to start is handled exactly like a failed purchase.
     */
    override fun onStartPurchaseFailed() {
        purchaseFailed()
    }

    override fun onSingleProductsUpdating() {

    }

    override fun onSingleProductsReceived(singleProducts: List<InAppBillingProduct>) {
        this.singleProducts = singleProducts
        checkProductsUpdated()
    }

    override fun onSingleProductsFailed() {

    }

    override fun onSubscriptionProductsUpdating() {

    }

    override fun onSubscriptionProducts(subscriptionProducts: List<InAppBillingProduct>) {
        this.subscriptionProducts = subscriptionProducts
        checkProductsUpdated()
    }

    override fun onSubscriptionProductsFailed() {

    }

    /**
     * Takes the snapshot before the restore runs, so it reflects the products held before the
     * restore.
     */
    override fun onRestoreStarted() {
        currentProducts = userProfilePurchasedProductsGateway?.purchasedProducts
        if (restoreIsTriggeredByUser()) {
            LibraryAnalytics.write(Event.create("Restore Began"))
        }
    }

    /**
     * After the refresh, the callbacks run in a fixed order: analytics, then the restore callback,
     * then the active-subscription callback when any subscription came back, and finally the
     * snapshot update.
     */
    override fun onRestoreCompleted(restoredProducts: InAppPurchaseDescriptions) {
        updateEntitlementsWithPurchases(restoredProducts) {
            if (restoreIsTriggeredByUser()) {
                LibraryAnalytics.write(Event.create("Restore Completed"))
            }
            onRestoreSubscriptionCallback?.invoke(restoredProducts, false)
            if (restoredProducts.subscriptions.isNotEmpty()) {
                restoredActiveSubscriptionCallback?.invoke()
            }
            currentProducts = restoredProducts
        }
    }

    /**
     * A failed restore skips the entitlement refresh and leaves the snapshot untouched.
     */
    override fun onRestoreFailed() {
        if (restoreIsTriggeredByUser()) {
            LibraryAnalytics.write(Event.create("Restore Failed"))
        }
        onRestoreSubscriptionCallback?.invoke(null, true)
    }

    private fun getEntitlementsProvider(): EntitlementsProvider? {
        return Provider.entitlementsProvider.get()
    }

}

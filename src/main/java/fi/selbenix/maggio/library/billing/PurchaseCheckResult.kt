/*
 * Distinguishes a new product purchase from a subscription update that carries an existing
 * purchase token.
 */
package fi.selbenix.maggio.library.billing

sealed class PurchaseCheckResult {
    class Purchase(val product: InAppBillingProduct) : PurchaseCheckResult()
    class SubscriptionUpdate(
        val product: InAppBillingProduct,
        val purchaseToken: String,
    ) : PurchaseCheckResult()
}

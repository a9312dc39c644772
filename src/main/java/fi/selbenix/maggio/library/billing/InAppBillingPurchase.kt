/*
 * Immutable purchase record in which package, product and token are required, while the other
 * fields are optional and purchaseState defaults to 0.
 */
package fi.selbenix.maggio.library.billing

data class InAppBillingPurchase(
    val autoRenewing: Boolean = false,
    val orderId: String? = null,
    val packageName: String,
    val productId: String,
    val purchaseTime: Long? = null,
    val purchaseState: Int? = 0,
    val developerPayload: String? = null,
    val purchaseToken: String,
)

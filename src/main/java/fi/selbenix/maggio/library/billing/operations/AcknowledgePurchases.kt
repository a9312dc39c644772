/*
 * Acknowledges billing purchases through BillingClient, building one Single per purchase token. It
 * combines them into a single result that succeeds only when every acknowledgement returns an OK
 * response code.
 */
package fi.selbenix.maggio.library.billing.operations

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

import fi.selbenix.common.rx.onErrorIfNotDisposed
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.SingleEmitter

fun acknowledgePurchase(billingClient: BillingClient, purchase: Purchase): Single<BillingResult> = Single.create { emitter ->
    val purchaseToken: String = purchase.purchaseToken;
    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build().also {
        billingClient.acknowledgePurchase(it, { billingResult ->
            acknowledgePurchaseResult(emitter, billingResult);
        });
    }
}

/**
 * Any non-OK response code becomes an error whose message carries that code, so callers see a
 * failed Single.
 */
private fun acknowledgePurchaseResult(
        emitter: SingleEmitter<BillingResult>, billingResult: BillingResult) {
    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
        emitter.onSuccessIfNotDisposed(billingResult);
    } else {
        emitter.onErrorIfNotDisposed(Exception("response code: " + billingResult.responseCode));
    }
}

fun acknowledgePurchases(billingClient: BillingClient, purchases: List<Purchase>): Single<Unit> {
    val singleResults = purchases.map { acknowledgePurchase(billingClient, it) };

    // Emits Unit once every acknowledgement has succeeded; the individual BillingResults are
    // dropped.
    return Single.zip(singleResults) { Unit };
}

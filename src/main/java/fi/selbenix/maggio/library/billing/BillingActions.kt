/*
 * Builds deferred actions that capture a billing client and their arguments, and nothing runs
 * until the returned function is invoked. The two start actions return the Boolean that
 * StartPurchase gives. The fetch and product-detail actions return Unit and report only through
 * the result callbacks passed in.
 */
package fi.selbenix.maggio.library.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import fi.selbenix.maggio.library.billing.operations.FetchAllPurchasesResult
import fi.selbenix.maggio.library.billing.operations.ProductDetailsUpdate
import fi.selbenix.maggio.library.billing.operations.StartPurchase
import fi.selbenix.maggio.library.billing.operations.fetchAllPurchases
import fi.selbenix.rxjava.functions.Function

// The operations BillingServiceConnector runs on its client once the connection setup finishes.

internal fun fetchAllPurchasesObserver(
    billingClient: BillingClient,
    fetchAllPurchasesResult: FetchAllPurchasesResult,
): (Unit) -> Unit = { fetchAllPurchases(billingClient, fetchAllPurchasesResult) }

internal fun startPurchaseAction(
    billingClient: BillingClient,
    activity: Activity,
    product: InAppBillingProduct,
): Function<Unit, Boolean> = Function { StartPurchase.startPurchase(billingClient, activity, product) }

internal fun startSubscriptionUpdateAction(
    billingClient: BillingClient,
    activity: Activity,
    newProduct: InAppBillingProduct,
    oldPurchaseToken: String,
): Function<Unit, Boolean> = Function {
    // The old purchase token is captured with the new product, so the action carries everything
    // the subscription update call takes.
    StartPurchase.startSubscriptionUpdate(billingClient, activity, newProduct, oldPurchaseToken)
}

/**
 * The list is captured by reference, so a change to it before the action runs is seen by the
 * request.
 */
internal fun updateProductDetailsAction(
    billingClient: BillingClient,
    type: String,
    productIdentifiers: ArrayList<String>,
    updateProductsResult: ProductDetailsUpdate.UpdateProductsResult,
): (Unit) -> Unit = {
    ProductDetailsUpdate.updateProductDetails(billingClient, type, productIdentifiers, updateProductsResult)
}

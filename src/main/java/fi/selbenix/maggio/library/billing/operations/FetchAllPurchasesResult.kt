package fi.selbenix.maggio.library.billing.operations

import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions

/** The outcome of fetching the in-app and subscription purchases together. */
interface FetchAllPurchasesResult {
    fun fetchedSuccessfully(inAppPurchaseDescriptions: InAppPurchaseDescriptions)
    fun fetchFailed()
}

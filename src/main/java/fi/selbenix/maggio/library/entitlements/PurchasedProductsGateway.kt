package fi.selbenix.maggio.library.entitlements

/** Where the user's in-app purchases, sent with each entitlements request, are kept. */
interface PurchasedProductsGateway {
    var purchasedProducts: InAppPurchaseDescriptions?
}

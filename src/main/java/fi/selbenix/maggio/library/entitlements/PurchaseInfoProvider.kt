package fi.selbenix.maggio.library.entitlements

import fi.selbenix.maggio.library.billing.SimpleIapProduct

/** The configured products with whether the user has bought them. */
interface PurchaseInfoProvider {
    val allProducts: Collection<SimpleIapProduct>
}

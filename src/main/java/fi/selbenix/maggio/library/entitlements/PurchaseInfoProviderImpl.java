/*
 * Reports, for each subscription product in the configured IapProducts, whether the user holds a
 * purchase of it. Each product identifier is matched against the subscriptions in the purchase
 * descriptions from the PurchasedProductsGateway. A match gives PURCHASED; anything else gives
 * UNKNOWN, including when the gateway has no purchase data. The output order follows the product
 * array.
 */
package fi.selbenix.maggio.library.entitlements;

import fi.selbenix.maggio.library.billing.InAppBillingPurchase;
import fi.selbenix.maggio.library.billing.SimpleIapProduct;
import fi.selbenix.maggio.library.io.model.IapProducts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class PurchaseInfoProviderImpl implements PurchaseInfoProvider {
    private final IapProducts iapProducts;
    private final PurchasedProductsGateway purchasedProductsGateway;

    public PurchaseInfoProviderImpl(PurchasedProductsGateway purchasedProductsGateway, IapProducts iapProducts) {
        Intrinsics.checkNotNullParameter(purchasedProductsGateway, "purchasedProductsGateway");
        Intrinsics.checkNotNullParameter(iapProducts, "iapProducts");
        this.purchasedProductsGateway = purchasedProductsGateway;
        this.iapProducts = iapProducts;
    }

    public Collection<SimpleIapProduct> getAllProducts() {
        Collection list;
        InAppBillingPurchase purchase;
        Iterable<InAppBillingPurchase> subscriptions;
        // A null product array gives an empty list, and an empty array gives an empty ArrayList.
        IapProducts.SubscriptionProduct[] subscriptionProducts = this.iapProducts.subscriptionProducts;
        SimpleIapProduct simpleIapProduct;
        if (subscriptionProducts != null) {
            Collection<SimpleIapProduct> arrayList = new ArrayList<>(subscriptionProducts.length);
            for (IapProducts.SubscriptionProduct subscriptionProduct : subscriptionProducts) {
                // The gateway is queried again for each product, so a change to stored purchases
                // during the loop can affect the products that come later.
                InAppPurchaseDescriptions purchasedProducts = this.purchasedProductsGateway.getPurchasedProducts();
                purchase = null;
                if (purchasedProducts != null && (subscriptions = purchasedProducts.getSubscriptions()) != null) {
                    Iterator<InAppBillingPurchase> it = subscriptions.iterator();
                    while (it.hasNext()) {
                        InAppBillingPurchase next = it.next();
                        // The first subscription whose product id equals the identifier is taken;
                        // any later entries with that id are ignored.
                        if (Intrinsics.areEqual(next.getProductId(), subscriptionProduct.identifier)) {
                            purchase = next;
                            break;
                        }
                    }
                }
                // Example: products "a" and "b" with one stored subscription for "b" give [a
                // UNKNOWN, b PURCHASED].
                if (purchase != null) {
                    String identifier = subscriptionProduct.identifier;
                    Intrinsics.checkNotNullExpressionValue(identifier, "identifier");
                    simpleIapProduct = new SimpleIapProduct(identifier, SimpleIapProduct.State.PURCHASED);
                } else {
                    String identifier = subscriptionProduct.identifier;
                    Intrinsics.checkNotNullExpressionValue(identifier, "identifier");
                    simpleIapProduct = new SimpleIapProduct(identifier, SimpleIapProduct.State.UNKNOWN);
                }
                arrayList.add(simpleIapProduct);
            }
            list = arrayList;
        } else {
            list = CollectionsKt.emptyList();
        }
        return list;
    }
}

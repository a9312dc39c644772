/*
 * Launches the Play billing purchase flow for one InAppBillingProduct, either as a new purchase or
 * as an update that replaces an existing subscription purchase. Both entry points build a
 * single-item product list through productDetailsParams. They report only whether
 * launchBillingFlow returned response code 0. The purchase result itself is not seen here; the
 * billing library delivers it to the client's purchases listener.
 */
package fi.selbenix.maggio.library.billing.operations;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import fi.selbenix.maggio.library.billing.InAppBillingProduct;

import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

public final class StartPurchase {
    public static final StartPurchase INSTANCE = new StartPurchase();

    private StartPurchase() {
    }

    /**
     * Returns true only when the flow was launched; any other response code returns false with no
     * detail, so callers cannot tell why the launch failed.
     */
    public static final boolean startPurchase(BillingClient billingClient, Activity activity, InAppBillingProduct product) {
        Intrinsics.checkNotNullParameter(billingClient, "billingClient");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(product, "product");
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams(product)))
                .build();
        BillingResult launchBillingFlow = billingClient.launchBillingFlow(activity, flowParams);
        // launchBillingFlow is declared non-null, and this check throws NullPointerException at
        // once if it ever returns null.
        Intrinsics.checkNotNullExpressionValue(launchBillingFlow, "launchBillingFlow(...)");
        return launchBillingFlow.getResponseCode() == 0;
    }

    /**
     * setProductDetails takes the one-time offer token; a subscription offer token on the product
     * replaces it. A subscription without a token throws NullPointerException in build().
     */
    private static BillingFlowParams.ProductDetailsParams productDetailsParams(InAppBillingProduct product) {
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product.productDetails);
        if (product.subscriptionOfferToken != null) {
            builder.setOfferToken(product.subscriptionOfferToken);
        }
        return builder.build();
    }

    /**
     * Launches newProduct as an update of the purchase behind oldPurchaseToken. Offer token rules
     * are the same as in startPurchase; an empty oldPurchaseToken throws IllegalArgumentException.
     */
    public static final boolean startSubscriptionUpdate(BillingClient billingClient, Activity activity, InAppBillingProduct newProduct, String oldPurchaseToken) {
        Intrinsics.checkNotNullParameter(billingClient, "billingClient");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(newProduct, "newProduct");
        Intrinsics.checkNotNullParameter(oldPurchaseToken, "oldPurchaseToken");
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams(newProduct)))
                .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(oldPurchaseToken).build())
                .build();
        BillingResult launchBillingFlow = billingClient.launchBillingFlow(activity, flowParams);
        Intrinsics.checkNotNullExpressionValue(launchBillingFlow, "launchBillingFlow(...)");
        // As in startPurchase, true means the update flow was shown, not that the subscription
        // change went through.
        return launchBillingFlow.getResponseCode() == 0;
    }
}

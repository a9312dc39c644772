package fi.selbenix.maggio.library.billing.operations;

import android.app.Activity;
import android.text.TextUtils;

import androidx.activity.result.IntentSenderRequest$Builder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams$ProductDetailsParams;
import com.android.billingclient.api.BillingFlowParams$SubscriptionUpdateParams$Builder;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.zzh;
import com.google.android.gms.common.api.internal.zabu;

import fi.selbenix.maggio.library.billing.InAppBillingProduct;

import io.sentry.DateUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;

/**
 * Both entry points return true only when launchBillingFlow answers with response code 0. A
 * product without any offer token throws NullPointerException instead of returning false.
 */
public final class StartPurchase {
    public static final StartPurchase INSTANCE = new StartPurchase();

    private StartPurchase() {
    }

    public static final boolean startPurchase(BillingClient billingClient, Activity activity, InAppBillingProduct product) {
        BillingResult launchBillingFlow;
        ResultKt.checkNotNullParameter(billingClient, "billingClient");
        ResultKt.checkNotNullParameter(activity, "activity");
        ResultKt.checkNotNullParameter(product, "product");
        zzh productParamsBuilder = new zzh();
        ProductDetails productDetails = product.productDetails;
        productParamsBuilder.zza = productDetails;
        // The one-time offer token is set first, so a subscription offer token on the product
        // replaces it when both exist.
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            productDetails.getOneTimePurchaseOfferDetails().getClass();
            String oneTimeOfferToken = productDetails.getOneTimePurchaseOfferDetails().zzd;
            productParamsBuilder.zzb_2 = oneTimeOfferToken;
        }
        String subscriptionOfferToken = product.subscriptionOfferToken;
        if (subscriptionOfferToken != null) {
            productParamsBuilder.zzb_2 = subscriptionOfferToken;
        }
        if (((ProductDetails) productParamsBuilder.zza) == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
        }
        // With neither token present, this falls to the NullPointerException below before any
        // billing flow starts.
        if (((String) productParamsBuilder.zzb_2) != null) {
            List listOf = DateUtils.listOf(new BillingFlowParams$ProductDetailsParams(productParamsBuilder));
            zabu flowParamsBuilder = new zabu();
            BillingFlowParams$SubscriptionUpdateParams$Builder updateParamsBuilder = new BillingFlowParams$SubscriptionUpdateParams$Builder();
            updateParamsBuilder.zzd = 0;
            updateParamsBuilder.zze = 0;
            updateParamsBuilder.zzc = true;
            flowParamsBuilder.zaa = updateParamsBuilder;
            flowParamsBuilder.zad = new ArrayList<>(listOf);
            launchBillingFlow = billingClient.launchBillingFlow(activity, flowParamsBuilder.build());
            ResultKt.checkNotNullExpressionValue(launchBillingFlow, "launchBillingFlow(...)");
        } else {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
        }
        // Any non-zero response code returns false.
        return launchBillingFlow.zza_2 == 0;
    }

    /**
     * Launches newProduct as an update of the purchase behind oldPurchaseToken. Offer token rules
     * are the same as in startPurchase.
     */
    public static final boolean startSubscriptionUpdate(BillingClient billingClient, Activity activity, InAppBillingProduct newProduct, String oldPurchaseToken) {
        BillingResult launchBillingFlow;
        ResultKt.checkNotNullParameter(billingClient, "billingClient");
        ResultKt.checkNotNullParameter(activity, "activity");
        ResultKt.checkNotNullParameter(newProduct, "newProduct");
        ResultKt.checkNotNullParameter(oldPurchaseToken, "oldPurchaseToken");
        zabu flowParamsBuilder = new zabu();
        BillingFlowParams$SubscriptionUpdateParams$Builder updateParamsBuilder = new BillingFlowParams$SubscriptionUpdateParams$Builder();
        updateParamsBuilder.zzd = 0;
        updateParamsBuilder.zze = 0;
        updateParamsBuilder.zzc = true;
        flowParamsBuilder.zaa = updateParamsBuilder;
        zzh productParamsBuilder = new zzh();
        ProductDetails productDetails = newProduct.productDetails;
        productParamsBuilder.zza = productDetails;
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            productDetails.getOneTimePurchaseOfferDetails().getClass();
            String oneTimeOfferToken = productDetails.getOneTimePurchaseOfferDetails().zzd;
            productParamsBuilder.zzb_2 = oneTimeOfferToken;
        }
        String subscriptionOfferToken = newProduct.subscriptionOfferToken;
        if (subscriptionOfferToken != null) {
            productParamsBuilder.zzb_2 = subscriptionOfferToken;
        }
        if (((ProductDetails) productParamsBuilder.zza) == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
        }
        if (((String) productParamsBuilder.zzb_2) != null) {
            List listOf = DateUtils.listOf(new BillingFlowParams$ProductDetailsParams(productParamsBuilder));
            flowParamsBuilder.zad = new ArrayList<>(listOf);
            // TextUtils.isEmpty(null) is true, so hasOldPurchaseInfo depends only on
            // oldPurchaseToken and hasExternalTransactionId is always false.
            boolean hasOldPurchaseInfo = !(TextUtils.isEmpty(oldPurchaseToken) && TextUtils.isEmpty(null));
            boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
            if (hasOldPurchaseInfo && hasExternalTransactionId) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            // An empty oldPurchaseToken ends in the IllegalArgumentException below. The non-null
            // check at entry still lets "" through to here.
            if (hasOldPurchaseInfo || hasExternalTransactionId) {
                IntentSenderRequest$Builder oldPurchaseBuilder = new IntentSenderRequest$Builder();
                // The old purchase token is passed through oldPurchaseBuilder.intentSender into
                // updateParamsBuilder2.zza. The other fields carry over as 0, 0 and null.
                oldPurchaseBuilder.intentSender = oldPurchaseToken;
                oldPurchaseBuilder.flagsMask = 0;
                oldPurchaseBuilder.flagsValues = 0;
                oldPurchaseBuilder.fillInIntent = null;
                BillingFlowParams$SubscriptionUpdateParams$Builder updateParamsBuilder2 = new BillingFlowParams$SubscriptionUpdateParams$Builder();
                updateParamsBuilder2.zza = (String) oldPurchaseBuilder.intentSender;
                updateParamsBuilder2.zzd = oldPurchaseBuilder.flagsMask;
                updateParamsBuilder2.zze = oldPurchaseBuilder.flagsValues;
                updateParamsBuilder2.zzb = (String) oldPurchaseBuilder.fillInIntent;
                // This replaces the update params set at the start of the method, so only these
                // reach launchBillingFlow.
                flowParamsBuilder.zaa = updateParamsBuilder2;
                launchBillingFlow = billingClient.launchBillingFlow(activity, flowParamsBuilder.build());
                ResultKt.checkNotNullExpressionValue(launchBillingFlow, "launchBillingFlow(...)");
                return launchBillingFlow.zza_2 == 0;
            }
            throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
        }
        throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
    }
}

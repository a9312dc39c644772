package fi.selbenix.maggio.library.billing.operations;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams$Product;
import com.android.billingclient.api.zzbk;
import com.android.billingclient.api.zzh;
import com.android.billingclient.api.zzu;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder$Value;
import com.google.android.gms.internal.play_billing.zzaf;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.net.zza;
import com.google.android.gms.tasks.zzad;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.billing.InAppBillingProduct;

import io.sentry.TraceContext$1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ProductDetailsUpdate {

    public interface UpdateProductsResult {
        void productUpdateFailed();

        void productsUpdated(List<InAppBillingProduct> inAppProducts);
    }

    private static void notifyProductsUpdated(UpdateProductsResult updateProductsResult, List<InAppBillingProduct> list) {
        updateProductsResult.productsUpdated(list);
    }

    /**
     * A null parse result covers both a non-zero response code and a product that failed to
     * convert. Both end in productUpdateFailed.
     */
    private static void handleProductDetailsResponse(final ArrayList<String> productIds, final UpdateProductsResult updateProductsResult, BillingResult billingResult, List<ProductDetails> list) {
        List<InAppBillingProduct> parseProductResult = ParseProductDetails.parseProductResult(billingResult.zza_2, list);
        if (parseProductResult != null) {
            // Products are reordered to follow productIds, so callers get them in the order they
            // asked for.
            postSuccess(updateProductsResult, sortProducts(productIds, parseProductResult));
        } else {
            postFailure(updateProductsResult);
        }
    }

    private static void postFailure(final UpdateProductsResult updateProductsResult) {
        // Both outcomes are posted to the UI executor. Callbacks run there whichever thread
        // delivers the billing response.
        ExecutorPool.INSTANCE.getUiExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                updateProductsResult.productUpdateFailed();
            }
        });
    }

    private static void postSuccess(final UpdateProductsResult updateProductsResult, final List<InAppBillingProduct> list) {
        ExecutorPool.INSTANCE.getUiExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                notifyProductsUpdated(updateProductsResult, list);
            }
        });
    }

    // Orders the products to follow the order of the requested ids; ids without a product are skipped.
    private static List<InAppBillingProduct> sortProducts(List<String> list, List<InAppBillingProduct> list2) {
        ArrayList arrayList = new ArrayList();
        for (String str : list) {
            Iterator<InAppBillingProduct> it = list2.iterator();
            while (it.hasNext()) {
                InAppBillingProduct next = it.next();
                // An id listed twice yields the same product twice. When several products share an
                // identifier, only the first is taken.
                if (str.equals(next.identifier)) {
                    arrayList.add(next);
                    break;
                }
            }
        }
        return arrayList;
    }

    public static void updateProductDetails(BillingClient billingClient, final String productType, final ArrayList<String> productIds, final UpdateProductsResult updateProductsResult) {
        // An empty id list is answered at once on the calling thread, not through the UI executor,
        // and no query is sent.
        if (productIds.isEmpty()) {
            updateProductsResult.productsUpdated(Collections.emptyList());
            return;
        }
        Log.debug("Updating products:");
        Iterator<String> it = productIds.iterator();
        while (it.hasNext()) {
            Log.debug(it.next());
        }
        ArrayList products = new ArrayList();
        Iterator<String> it2 = productIds.iterator();
        while (it2.hasNext()) {
            JsonPOJOBuilder$Value productBuilder = new JsonPOJOBuilder$Value();
            productBuilder.buildMethodName = it2.next();
            productBuilder.withPrefix = productType;
            // These checks throw on the calling thread before any query. A null id or the
            // "first_party" type aborts the whole update with no callback.
            if ("first_party".equals(productBuilder.withPrefix)) {
                throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
            }
            if (productBuilder.buildMethodName == null) {
                throw new IllegalArgumentException("Product id must be provided.");
            }
            if (productBuilder.withPrefix == null) {
                throw new IllegalArgumentException("Product type must be provided.");
            }
            products.add(new QueryProductDetailsParams$Product(productBuilder));
        }
        zzad paramsBuilder = new zzad(4, null);
        // This cannot fire here, because the early return guarantees at least one id and each id
        // adds one product.
        if (products.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        HashSet productTypes = new HashSet();
        Iterator it3 = products.iterator();
        while (it3.hasNext()) {
            QueryProductDetailsParams$Product product = (QueryProductDetailsParams$Product) it3.next();
            // play_pass_subs products are left out of the single-type rule. Every product here
            // shares productType, so the set holds at most one entry.
            if (!"play_pass_subs".equals(product.zzb)) {
                productTypes.add(product.zzb);
            }
        }
        if (productTypes.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }
        paramsBuilder.zza = zzaf.zzj(products);
        QueryProductDetailsParams queryProductDetailsParams = new QueryProductDetailsParams(paramsBuilder);
        final ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list2) {
                handleProductDetailsResponse(productIds, updateProductsResult, billingResult, list2);
            }
        };
        BillingClientImpl billingClientImpl = (BillingClientImpl) billingClient;
        // When the client is not ready or lacks product details support, the listener is called
        // directly with an empty list. The outcome still passes through
        // handleProductDetailsResponse to the UI executor.
        if (!billingClientImpl.isReady()) {
            zzh logger = billingClientImpl.zzf;
            BillingResult billingResult = zzbk.zzm;
            logger.zza(TraceContext$1.zza(2, 7, billingResult));
            productDetailsResponseListener.onProductDetailsResponse(billingResult, new ArrayList());
        } else if (!billingClientImpl.zzt) {
            zzb.zzk("BillingClient", "Querying product details is not supported.");
            zzh logger2 = billingClientImpl.zzf;
            BillingResult billingResult2 = zzbk.zzv;
            logger2.zza(TraceContext$1.zza(20, 7, billingResult2));
            productDetailsResponseListener.onProductDetailsResponse(billingResult2, new ArrayList());
        } else if (billingClientImpl.zzac(new zzu(billingClientImpl, queryProductDetailsParams, productDetailsResponseListener, 0), 30000L, new zza(billingClientImpl, productDetailsResponseListener, 10), billingClientImpl.zzY()) == null) {
            BillingResult failureResult = billingClientImpl.zzaa();
            billingClientImpl.zzf.zza(TraceContext$1.zza(25, 7, failureResult));
            productDetailsResponseListener.onProductDetailsResponse(failureResult, new ArrayList());
        }
    }
}

/*
 * Queries product details for a list of ids of one product type and reports the outcome through
 * UpdateProductsResult. updateProductDetails builds one query from all ids, and the billing
 * client's listener hands the response to ParseProductDetails. A non-null result is reordered to
 * match the requested ids before productsUpdated runs on the UI executor; otherwise
 * productUpdateFailed runs there. An empty id list is answered at once, on the calling thread,
 * with an empty list and no query.
 */
package fi.selbenix.maggio.library.billing.operations;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.billing.InAppBillingProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProductDetailsUpdate {

    /**
     * After a query, exactly one of these methods is posted to the UI executor; the empty-id
     * shortcut calls productsUpdated directly instead.
     */
    public interface UpdateProductsResult {
        void productUpdateFailed();

        void productsUpdated(List<InAppBillingProduct> inAppProducts);
    }

    private static void notifyProductsUpdated(UpdateProductsResult updateProductsResult, List<InAppBillingProduct> list) {
        updateProductsResult.productsUpdated(list);
    }

    /**
     * productIds is used here only to restore the request order of the parsed products.
     */
    private static void handleProductDetailsResponse(final ArrayList<String> productIds, final UpdateProductsResult updateProductsResult, BillingResult billingResult, List<ProductDetails> list) {
        List<InAppBillingProduct> parseProductResult = ParseProductDetails.parseProductResult(billingResult.getResponseCode(), list);
        if (parseProductResult != null) {
            postSuccess(updateProductsResult, sortProducts(productIds, parseProductResult));
        } else {
            postFailure(updateProductsResult);
        }
    }

    private static void postFailure(final UpdateProductsResult updateProductsResult) {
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
                // The first product with a matching identifier is taken, so a repeated id repeats
                // the product, and products whose identifier was not requested are dropped. For
                // example, ids [b, a, b] with products [a, b, c] give [b, a, b].
                if (str.equals(next.identifier)) {
                    arrayList.add(next);
                    break;
                }
            }
        }
        return arrayList;
    }

    public static void updateProductDetails(BillingClient billingClient, final String productType, final ArrayList<String> productIds, final UpdateProductsResult updateProductsResult) {
        if (productIds.isEmpty()) {
            updateProductsResult.productsUpdated(Collections.emptyList());
            return;
        }
        Log.debug("Updating products:");
        Iterator<String> it = productIds.iterator();
        while (it.hasNext()) {
            Log.debug(it.next());
        }
        // One Product entry per id, in list order, all carrying the same productType.
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            // build() throws on the calling thread before any query for a null id or type, which
            // aborts the whole update with no callback.
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        // A client that is not ready answers the listener at once with an error and an empty
        // list; the outcome still passes through handleProductDetailsResponse to the UI executor.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list2) {
                // Runs on whatever thread the billing library uses for the listener; the move to
                // the UI thread happens in postSuccess or postFailure.
                handleProductDetailsResponse(productIds, updateProductsResult, billingResult, list2);
            }
        });
    }
}

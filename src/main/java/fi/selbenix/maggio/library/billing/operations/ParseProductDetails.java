/*
 * Turns a billing product details response into InAppBillingProduct wrappers in input order; a
 * nonzero response code, or an exception while wrapping, yields null instead of a list.
 */
package fi.selbenix.maggio.library.billing.operations;

import com.android.billingclient.api.ProductDetails;

import fi.selbenix.common.Log;
import fi.selbenix.common.utils.RichieErrorReporting;
import fi.selbenix.maggio.library.billing.InAppBillingProduct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ParseProductDetails {
    public static final ParseProductDetails INSTANCE = new ParseProductDetails();

    private ParseProductDetails() {
    }

    public static final List<InAppBillingProduct> parseProductResult(int responseCode, List<ProductDetails> list) {
        Intrinsics.checkNotNullParameter(list, "productDetailsList");
        // Zero is the billing library's OK code; any other code returns null even when the list
        // holds products, and callers treat null as failure.
        if (responseCode != 0) {
            return null;
        }
        try {
            // The input is a Collection, so its size is used as the capacity and the fallback of
            // 10 does not apply.
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
            Iterator<ProductDetails> it = list.iterator();
            while (it.hasNext()) {
                arrayList.add(new InAppBillingProduct(it.next()));
            }
            return arrayList;
        } catch (Exception e) {
            Log.error(e);
            RichieErrorReporting.INSTANCE.sendErrorReport(e);
            return null;
        }
    }
}

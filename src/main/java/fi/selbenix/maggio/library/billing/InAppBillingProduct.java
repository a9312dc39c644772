/*
 * Builds an immutable view of a Play Billing ProductDetails. Price data comes from the one-time
 * offer if there is one, otherwise from the first subscription offer. Equality and hashing cover
 * identifier, type, price, micros, currency code, title and description. They leave out
 * productDetails, the offer token and the bundle flag. Helper methods map the price and type to
 * the values used by analytics.
 */
package fi.selbenix.maggio.library.billing;

import com.android.billingclient.api.ProductDetails;

import java.math.BigDecimal;
import java.util.List;

public class InAppBillingProduct {
    /**
     * The only mutable state; it is set after construction through setBundleProduct and is not
     * part of equals or hashCode.
     */
    private boolean mIsBundleProduct;
    public final String description;
    public final String identifier;
    public final ProductDetails productDetails;
    public final String price;
    public final String priceCurrencyCode;
    public final long priceAmountMicros;
    /**
     * Null for one-time products; set to the first subscription offer's token otherwise.
     */
    public final String subscriptionOfferToken;
    public final String title;
    public final String type;

    public InAppBillingProduct(ProductDetails productDetails) {
        this.identifier = productDetails.getProductId();
        this.type = productDetails.getProductType();
        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
        if (oneTimePurchaseOfferDetails != null) {
            this.price = oneTimePurchaseOfferDetails.getFormattedPrice();
            this.priceAmountMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
            this.priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
            this.subscriptionOfferToken = null;
        } else {
            List list = productDetails.getSubscriptionOfferDetails();
            if (list != null) {
                // Only the first subscription offer is read, and the price is its last pricing phase
                // (the recurring one; earlier phases are trials or intro prices). An empty list
                // throws IndexOutOfBoundsException.
                ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = (ProductDetails.SubscriptionOfferDetails) list.get(0);
                List<ProductDetails.PricingPhase> phases = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();
                ProductDetails.PricingPhase pricingPhase = phases.get(phases.size() - 1);
                this.price = pricingPhase.getFormattedPrice();
                this.priceAmountMicros = pricingPhase.getPriceAmountMicros();
                this.priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                this.subscriptionOfferToken = subscriptionOfferDetails.getOfferToken();
            } else {
                // A product with neither one-time nor subscription offers cannot be priced, so
                // construction fails.
                throw new IllegalStateException("no valid products");
            }
        }
        this.title = productDetails.getTitle();
        this.description = productDetails.getDescription();
        this.productDetails = productDetails;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass is compared rather than instanceof, so an instance of a subclass never equals a
        // base-class instance.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        InAppBillingProduct inAppBillingProduct = (InAppBillingProduct) obj;
        // Two products that differ only in offer token, bundle flag or underlying ProductDetails
        // compare equal.
        if (this.priceAmountMicros != inAppBillingProduct.priceAmountMicros || !this.identifier.equals(inAppBillingProduct.identifier) || !this.type.equals(inAppBillingProduct.type) || !this.price.equals(inAppBillingProduct.price) || !this.priceCurrencyCode.equals(inAppBillingProduct.priceCurrencyCode) || !this.title.equals(inAppBillingProduct.title) || !this.description.equals(inAppBillingProduct.description)) {
            return false;
        }
        return true;
    }

    public BigDecimal getPriceForAnalytics() {
        // Converts micros to currency units at two decimals, where rounding mode 6 is half-even.
        // Example: 4990000 gives 4.99, and 1235000 (1.235) gives 1.24.
        return new BigDecimal(this.priceAmountMicros).divide(new BigDecimal(1000000), 2, 6);
    }

    public String getTypeForAnalytics() {
        String str = this.type;
        // "subs" maps to subscription, and "inapp" maps to bundle or single by the flag. Any other
        // type throws, so an unknown type fails at analytics time, not at construction.
        if (str.equals("subs")) {
            return "subscription";
        }
        if (str.equals("inapp")) {
            if (isBundleProduct()) {
                return "bundle";
            }
            return "single";
        }
        throw new IllegalStateException("unknown product type");
    }

    public int hashCode() {
        long priceAmountMicros = this.priceAmountMicros;
        int result = this.identifier.hashCode();
        result = result * 31 + this.type.hashCode();
        result = result * 31 + this.price.hashCode();
        // Folds the 64-bit micros into 32 bits by xoring its high and low halves, which is the
        // same result as Long.hashCode.
        result = result * 31 + ((int) (priceAmountMicros ^ (priceAmountMicros >>> 32)));
        result = result * 31 + this.priceCurrencyCode.hashCode();
        result = result * 31 + this.title.hashCode();
        return result * 31 + this.description.hashCode();
    }

    public boolean isBundleProduct() {
        return this.mIsBundleProduct;
    }

    public boolean isSubscription() {
        // Checks the underlying subscription offer list, not the type field; a null or empty list
        // gives false.
        List list = this.productDetails.getSubscriptionOfferDetails();
        if (list == null) {
            return false;
        }
        return list.size() > 0;
    }

    public void setBundleProduct(boolean bundleProduct) {
        this.mIsBundleProduct = bundleProduct;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("InAppBillingProduct{identifier='");
        sb.append(this.identifier);
        sb.append("', type='");
        sb.append(this.type);
        sb.append("', price='");
        sb.append(this.price);
        sb.append("', priceAmountMicros='");
        sb.append(this.priceAmountMicros);
        sb.append("', priceCurrencyCode='");
        sb.append(this.priceCurrencyCode);
        sb.append("', title='");
        sb.append(this.title);
        sb.append("', description='");
        sb.append(this.description);
        sb.append("'}");
        return sb.toString();
    }
}

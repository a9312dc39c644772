package fi.selbenix.maggio.library.io.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The in-app purchase products of the paywall config, and the groups whose subscriptions replace
 * each other.
 */
public class IapProducts {
    @SerializedName("subscription_products")
    public SubscriptionProduct[] subscriptionProducts;
    @SerializedName("subscription_groups")
    public SubscriptionGroup[] subscriptionGroups;

    public static class SubscriptionProduct {
        @SerializedName("identifier")
        public String identifier;
    }

    public static class SubscriptionGroup {
        @SerializedName("product_ids")
        public List<String> productIds;
    }
}

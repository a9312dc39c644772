/*
 * Process-wide singleton that keeps purchase descriptions on the UserProfile most recently passed
 * to configure, held in a static field. Before configure is called, reads return null and writes
 * are silently dropped; isConfigured tells callers which case applies. Calling configure again
 * replaces the profile for every user of INSTANCE.
 */
package fi.selbenix.maggio.library.entitlements;

import fi.selbenix.maggio.library.UserProfile;

import kotlin.jvm.internal.Intrinsics;

public final class UserProfilePurchasedProductsGateway implements PurchasedProductsGateway {
    public static final UserProfilePurchasedProductsGateway INSTANCE = new UserProfilePurchasedProductsGateway();
    private static UserProfile userProfile;

    private UserProfilePurchasedProductsGateway() {
    }

    public final boolean isConfigured() {
        return userProfile != null;
    }

    public InAppPurchaseDescriptions getPurchasedProducts() {
        UserProfile profile = userProfile;
        return profile != null ? profile.getInAppPurchaseDescriptions() : null;
    }

    public void setPurchasedProducts(InAppPurchaseDescriptions inAppPurchaseDescriptions) {
        UserProfile profile = userProfile;
        if (profile != null) {
            profile.setInAppPurchaseDescriptions(inAppPurchaseDescriptions);
        }
    }

    public final void configure(UserProfile profile) {
        Intrinsics.checkNotNullParameter(profile, "userProfile");
        userProfile = profile;
    }
}

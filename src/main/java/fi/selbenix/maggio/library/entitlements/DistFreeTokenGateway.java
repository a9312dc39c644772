/*
 * Adapts a UserProfile to TokenGateway: reading or storing the token goes straight to the
 * profile's distfree token property, and the gateway keeps no state besides that profile
 * reference.
 */
package fi.selbenix.maggio.library.entitlements;

import fi.selbenix.maggio.library.UserProfile;

import kotlin.jvm.internal.Intrinsics;

public final class DistFreeTokenGateway implements TokenGateway {
    private final UserProfile userProfile;

    public DistFreeTokenGateway(UserProfile userProfile) {
        Intrinsics.checkNotNullParameter(userProfile, "userProfile");
        this.userProfile = userProfile;
    }

    public final UserProfile getUserProfile() {
        return this.userProfile;
    }

    public String getToken() {
        return getUserProfile().getDistfreeToken();
    }

    public void setToken(String token) {
        getUserProfile().setDistfreeToken(token);
    }
}

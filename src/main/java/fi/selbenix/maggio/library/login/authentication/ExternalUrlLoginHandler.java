/*
 * Completes a login that arrives as a VIEW intent whose data URI carries a token query parameter.
 * checkLoginIntent returns false and changes nothing unless the action matches, an entitlements
 * provider exists and a token is present. Otherwise it logs out, stores the optional display name
 * and the token, and writes an OAuth completion event if a session type was left in the temporary
 * holder. It then refreshes entitlements and returns true. The callback passed in is invoked with
 * true once an entitlements refresh has been requested.
 */
package fi.selbenix.maggio.library.login.authentication;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider;
import fi.selbenix.maggio.library.entitlements.TokenGateway;
import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.maggio.library.ui.LogOutInteractor;
import fi.selbenix.maggio.library.util.TemporaryObjectHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ExternalUrlLoginHandler {
    private final LogOutInteractor logOutInteractor;
    /**
     * Invoked only with Boolean.TRUE, and only from refreshEntitlements when a provider is
     * available.
     */
    private final Function1 onEntitlementsProcessedCallback;
    private final UserProfile userProfile;

    public ExternalUrlLoginHandler(Context context, UserProfile userProfile, Function1 onEntitlementsProcessedCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(userProfile, "userProfile");
        Intrinsics.checkNotNullParameter(onEntitlementsProcessedCallback, "onEntitlementsProcessedCallback");
        this.userProfile = userProfile;
        this.onEntitlementsProcessedCallback = onEntitlementsProcessedCallback;
        this.logOutInteractor = new LogOutInteractor(context);
    }

    private static final void checkLoginIntent$logOauthAnalyticsEvent() {
        // The session type is taken from the temporary holder under this key. A null type, or one
        // matching neither constant, writes no analytics event.
        OauthSessionType oauthSessionType = (OauthSessionType) TemporaryObjectHolder.INSTANCE.consume("OauthSessionType");
        if (oauthSessionType != null) {
            if (oauthSessionType == OauthSessionType.LOGIN) {
                LibraryAnalytics.INSTANCE.write(Event.Companion.create("OAuth: login flow complete"));
            } else if (oauthSessionType == OauthSessionType.REGISTRATION) {
                LibraryAnalytics.INSTANCE.write(Event.Companion.create("OAuth: registration flow complete"));
            }
        }
    }

    private final EntitlementsProvider getEntitlementsProvider() {
        return (EntitlementsProvider) Provider.INSTANCE.getEntitlementsProvider().get();
    }

    private final TokenGateway getTokenGateway() {
        return (TokenGateway) Provider.INSTANCE.getTokenGateway().get();
    }

    private final void refreshEntitlements() {
        // The provider is looked up again here instead of reusing the one checked in
        // checkLoginIntent. If it is null now, neither the refresh nor the callback happens.
        EntitlementsProvider entitlementsProvider = getEntitlementsProvider();
        if (entitlementsProvider != null) {
            entitlementsProvider.refreshEntitlementsIgnoringExpiry();
            this.onEntitlementsProcessedCallback.invoke(Boolean.TRUE);
        }
    }

    public final boolean checkLoginIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (!Intrinsics.areEqual("android.intent.action.VIEW", intent.getAction())) {
            return false;
        }
        Uri data = intent.getData();
        EntitlementsProvider entitlementsProvider = getEntitlementsProvider();
        // Checked before the token is read, so without an entitlements provider even a URI
        // carrying a token is ignored and false is returned.
        if (entitlementsProvider == null) {
            return false;
        }
        Unit unit = null;
        // For example, a URI ending in ?token=abc&displayname=Ann logs out, sets the user name to
        // Ann and stores abc as the token.
        String queryParameter = data != null ? data.getQueryParameter("token") : null;
        if (queryParameter == null) {
            return false;
        }
        // Runs before the new name and token are written, so whatever logOut clears cannot touch
        // the values stored below.
        this.logOutInteractor.logOut();
        String queryParameter2 = data.getQueryParameter("displayname");
        // Without a displayname parameter the existing user name is kept.
        if (queryParameter2 != null) {
            this.userProfile.setUserName(queryParameter2);
        }
        TokenGateway tokenGateway = getTokenGateway();
        if (tokenGateway != null) {
            tokenGateway.setToken(queryParameter);
            unit = Unit.INSTANCE;
        }
        // Without a token gateway the token is stored on the user profile instead.
        if (unit == null) {
            this.userProfile.setTokenAuthorization(queryParameter);
        }
        checkLoginIntent$logOauthAnalyticsEvent();
        refreshEntitlements();
        return true;
    }
}

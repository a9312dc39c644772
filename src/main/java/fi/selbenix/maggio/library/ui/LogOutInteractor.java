/*
 * Resets app state on sign-out: it stops app config updates, marks analytics and debug info as
 * signed out, clears the stored authorization and entitlements, and lets the editions component
 * clean up. Each collaborator is fetched from the shared provider when logOut runs and is skipped
 * when absent, so logging out works with any subset of them present.
 */
package fi.selbenix.maggio.library.ui;

import android.content.Context;

import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider;
import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.maggio.library.model.AppDebugInfoProviderHolder;

import kotlin.jvm.internal.Intrinsics;

public final class LogOutInteractor {
    private final UserProfile userProfile;

    /**
     * Looked up on every call rather than cached, so logOut uses whatever provider is current at
     * that moment.
     */
    private EntitlementsProvider getEntitlementsProvider() {
        return Provider.INSTANCE.getEntitlementsProvider().get();
    }

    public LogOutInteractor(final Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");

        userProfile = UserProfile.newInstance(context);
    }

    /**
     * The steps run in a fixed order, and a missing collaborator is skipped without stopping the
     * steps after it.
     */
    public final void logOut() {
        final var appConfig = Provider.INSTANCE.getAppConfigUpdater().get();
        if (appConfig != null) {
            appConfig.cancelUpdates();
        }
        LibraryAnalytics.INSTANCE.setSignedIn(false);

        final var debugInfo = AppDebugInfoProviderHolder.INSTANCE.getAppDebugInfoProvider();
        if (debugInfo != null) {
            debugInfo.setSignedIn(false);
        }
        if(userProfile != null) {
            userProfile.clearAuthorization();
        }
        final var entitlementsProvider = getEntitlementsProvider();
        if (entitlementsProvider != null) {
            entitlementsProvider.clearEntitlements();
        }

        final var editionsStandalone = Provider.INSTANCE.getEditionsStandalone().get();
        if (editionsStandalone != null) {
            editionsStandalone.cleanupOnLogout();
        }
    }
}

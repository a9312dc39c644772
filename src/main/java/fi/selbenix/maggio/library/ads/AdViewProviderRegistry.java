/*
 * Routes ad creation, consent strings and the Android context to AdViewProvider instances kept in
 * a map by provider id. createAdView looks the id up and hands the data and size to that provider.
 * Consent changes and context changes are pushed to every registered provider. The map is a
 * LinkedHashMap, so these broadcasts reach providers in the order they were registered.
 */
package fi.selbenix.maggio.library.ads;

import android.content.Context;

import fi.selbenix.common.AdViewContainer;
import fi.selbenix.common.AdViewProvider;
import fi.selbenix.common.Log;
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentListener;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class AdViewProviderRegistry implements PrivacyPolicyConsentListener {
    private Context context;
    private final Map<String, AdViewProvider> registeredAdProviders = new LinkedHashMap();

    public final AdViewContainer createAdView(String adProvider, String adData, int width, int height) {
        Intrinsics.checkNotNullParameter(adProvider, "adProvider");
        Intrinsics.checkNotNullParameter(adData, "adData");
        AdViewProvider adViewProvider = this.registeredAdProviders.get(adProvider);
        if (adViewProvider != null) {
            return adViewProvider.createAdView(adData, width, height);
        }
        // An id with no registered provider yields null rather than an exception, so callers must
        // handle a missing ad view.
        return null;
    }

    @Override
    public void onPrivacyPolicyChanged(String iabString, String usString, List<String> acceptedKeys) {
        Intrinsics.checkNotNullParameter(iabString, "iabString");
        Intrinsics.checkNotNullParameter(usString, "usString");
        Intrinsics.checkNotNullParameter(acceptedKeys, "acceptedKeys");
        // Only the IAB and US strings are forwarded; acceptedKeys is checked for null but not
        // passed on.
        Iterator<AdViewProvider> it = this.registeredAdProviders.values().iterator();
        while (it.hasNext()) {
            AdViewProvider adViewProvider = it.next();
            adViewProvider.setIabConsentString(iabString);
            adViewProvider.setUsPrivacyConsentString(usString);
        }
    }

    public final void registerAdProvider(String id, AdViewProvider provider) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(provider, "provider");
        // A duplicate id keeps the first provider and only logs a warning, so a later registration
        // cannot replace an earlier one.
        if (this.registeredAdProviders.containsKey(id)) {
            Log.warn("Ad provider already registered: ".concat(id));
        } else {
            this.registeredAdProviders.put(id, provider);
        }
    }

    public final void updateContext(Context currentContext, Context context) {
        Intrinsics.checkNotNullParameter(currentContext, "currentContext");
        // The stored context is replaced when the caller's currentContext is the one already
        // stored, or when the new context is non-null. Example: with A stored, updateContext(B,
        // null) does nothing, while updateContext(A, null) clears it and pushes null to every
        // provider.
        if (Intrinsics.areEqual(currentContext, this.context) || context != null) {
            this.context = context;
            Iterator<AdViewProvider> it = this.registeredAdProviders.values().iterator();
            while (it.hasNext()) {
                it.next().setContext(this.context);
            }
        }
    }
}

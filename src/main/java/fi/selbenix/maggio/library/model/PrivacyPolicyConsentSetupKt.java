/*
 * Chooses how privacy consent is handled from two optional configurations and prefers the built-in
 * privacy policy configuration over an external consent platform configuration. With a policy
 * configuration it builds a PrivacyPolicyConsent from the prompt version, the default accepted
 * keys and the launch skip flag. Otherwise it creates an external CMP from the provider settings
 * and registers it as the privacy policy presenter. Null is returned whenever the chosen path
 * lacks what it needs, and also when both configurations are null.
 */
package fi.selbenix.maggio.library.model;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

import fi.selbenix.common.privacypolicy.CmpPresentationHelperHolder;
import fi.selbenix.common.privacypolicy.ExternalCmp;
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface;
import fi.selbenix.maggio.library.privacypolicy.CmpSetupKt;
import fi.selbenix.maggio.library.ui.PrivacyPolicyPresenterFactory;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PrivacyPolicyConsentSetupKt {
    public static final PrivacyPolicyConsentInterface createPrivacyPolicyConsent(PrivacyPolicyConfiguration privacyPolicyConfiguration, CmpConfig cmpConfig, Context context, SharedPreferences sharedPreferences) {
        List acceptedKeys;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
        boolean skipConsentModal = false;
        // A non-null policy configuration wins even when cmpConfig is also given, and the CMP path
        // is then never tried.
        if (privacyPolicyConfiguration != null) {
            PrivacyPolicyPrompt privacyPolicyPrompt = privacyPolicyConfiguration.getPrivacyPolicyPrompt();
            // Without a prompt no consent object is made, and the CMP configuration is not used as
            // a fallback.
            if (privacyPolicyPrompt == null) {
                return null;
            }
            int version = privacyPolicyPrompt.getVersion();
            List acceptedKeysByDefault = privacyPolicyConfiguration.getAcceptedKeysByDefault();
            // Absent keys become an empty list and an absent skip flag stays false, so a prompt
            // alone is enough. For example, prompt version 3 with nothing else gives consent for
            // version 3 with no accepted keys and the modal not skipped.
            if (acceptedKeysByDefault == null) {
                acceptedKeys = CollectionsKt.emptyList();
            } else {
                acceptedKeys = acceptedKeysByDefault;
            }
            Boolean skipConsentModalOnLaunch = privacyPolicyConfiguration.getSkipConsentModalOnLaunch();
            if (skipConsentModalOnLaunch != null) {
                skipConsentModal = skipConsentModalOnLaunch.booleanValue();
            }
            return new PrivacyPolicyConsent(sharedPreferences, version, acceptedKeys, skipConsentModal);
        } else if (cmpConfig == null) {
            return null;
        } else {
            ExternalCmp externalCmp = CmpSetupKt.externalCmp(cmpConfig.getProvider(), cmpConfig.getProviderConfigJson(), context, CmpPresentationHelperHolder.INSTANCE);
            // If no external CMP can be created from the provider settings, nothing is registered
            // and null is returned.
            if (externalCmp == null) {
                return null;
            }
            // Registered as the presenter only after creation succeeds. The same object is then
            // returned as the consent interface.
            PrivacyPolicyPresenterFactory.INSTANCE.setPrivacyPolicyPresenter(externalCmp);
            return externalCmp;
        }
    }
}

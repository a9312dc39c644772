package fi.selbenix.common.privacypolicy;

import java.util.List;

/** The user's privacy consent: accepted keys and the IAB and US privacy strings. */
public interface PrivacyPolicyConsentInterface {
    boolean hasPrivacyConsentForKey(String key);

    void addListener(PrivacyPolicyConsentListener listener);

    String getIabString();

    String getUsString();

    List<String> getAcceptedKeys();

    String getAnalyticsPrivacyPolicyConsentString();
}

/*
 * Builds the analytics loggers that need an Activity, driven by the "external" map of an HTTP
 * analytics configuration. The global attributes, configuration and consent-provider function are
 * fixed at construction. createExternalLoggers walks the external keys and, for "blueconic" when
 * that dependency is available, creates a BlueConic logger, calls onCreate on it, applies the
 * global attributes and collects it. A failure while building that logger is logged and leaves it
 * out of the result, so the caller never sees the exception.
 */
package fi.selbenix.maggio.library.event;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;

import fi.selbenix.blueconicanalytics.BlueConicAnalyticsEventLogger;
import fi.selbenix.common.Log;
import fi.selbenix.common.analytics.LibraryEventLogger;
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration;
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface;
import fi.selbenix.maggio.library.Dependencies;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class ActivityLoggersCreator {
    private final JSONObject extraGlobalAttributes;
    private final HttpAnalyticsConfiguration httpAnalyticsConfiguration;
    /**
     * Invoked each time a BlueConic logger is built, so consent is read at logger creation rather
     * than when this object is constructed.
     */
    private final Function0 privacyPolicyConsentProvider;

    public ActivityLoggersCreator(JSONObject extraGlobalAttributes, HttpAnalyticsConfiguration httpAnalyticsConfiguration, Function0 privacyPolicyConsentProvider) {
        Intrinsics.checkNotNullParameter(privacyPolicyConsentProvider, "privacyPolicyConsentProvider");
        this.extraGlobalAttributes = extraGlobalAttributes;
        this.httpAnalyticsConfiguration = httpAnalyticsConfiguration;
        this.privacyPolicyConsentProvider = privacyPolicyConsentProvider;
    }

    /**
     * Returns an immutable empty list when there is no configuration or no external map; otherwise
     * a new list that can still be empty if no key matches, the dependency is missing or creation
     * fails.
     */
    public final List<LibraryEventLogger> createExternalLoggers(Activity activity) {
        Map<String, Map<String, Object>> external;
        Intrinsics.checkNotNullParameter(activity, "activity");
        HttpAnalyticsConfiguration httpAnalyticsConfiguration = this.httpAnalyticsConfiguration;
        List emptyList = CollectionsKt.emptyList();
        if (httpAnalyticsConfiguration == null || (external = httpAnalyticsConfiguration.getExternal()) == null) {
            return emptyList;
        }
        List loggers = new ArrayList();
        for (String key : external.keySet()) {
            // Only the "blueconic" key is handled here; every other external key is skipped.
            if (Intrinsics.areEqual(key, "blueconic")) {
                try {
                    if (Dependencies.INSTANCE.getHasBlueConicAnalytics()) {
                        BlueConicAnalyticsEventLogger logger = BlueConicAnalyticsEventLogger.Companion.create(activity, httpAnalyticsConfiguration, (PrivacyPolicyConsentInterface) this.privacyPolicyConsentProvider.invoke());
                        // The logger is added only after onCreate and setGlobalAttributes both
                        // succeed; an exception from either lands in the catch below and the
                        // logger is dropped.
                        logger.onCreate(activity);
                        logger.setGlobalAttributes(this.extraGlobalAttributes);
                        loggers.add(logger);
                    }
                } catch (Exception e) {
                    // Logs only the message and carries on with the remaining keys.
                    Log.error("Unable to create BlueConicAnalyticsEventLogger: " + e.getLocalizedMessage());
                }
            }
        }
        return loggers;
    }

    public final JSONObject getExtraGlobalAttributes() {
        return this.extraGlobalAttributes;
    }

    public final HttpAnalyticsConfiguration getHttpAnalyticsConfiguration() {
        return this.httpAnalyticsConfiguration;
    }

    public final Function0 getPrivacyPolicyConsentProvider() {
        return this.privacyPolicyConsentProvider;
    }
}

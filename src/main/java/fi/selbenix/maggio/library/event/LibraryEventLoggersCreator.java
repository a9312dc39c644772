/*
 * Assembles the app's analytics loggers from several sources. createLoggers reads the extra global
 * attributes once from legacy preferences, builds an HTTP logger when a configuration exists and
 * publishes it (or null) to the shared analytics context provider. It then appends loggers named
 * in two string-array resources and finally external loggers for the "parsely" and "firebase"
 * keys. The same attributes object goes to every logger created here, and
 * createActivityLoggersCreator hands it to ActivityLoggersCreator for loggers that need an
 * Activity. A failure in one logger is logged and skipped so the others are still returned.
 */
package fi.selbenix.maggio.library.event;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import fi.selbenix.common.Log;
import fi.selbenix.common.analytics.LibraryEventLogger;
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration;
import fi.selbenix.common.analytics.http.HttpEventLogger;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.playservices.AppSetInfo;
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.firebaseanalytics.FirebaseAnalyticsEventLogger;
import fi.selbenix.maggio.library.Dependencies;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.parsely.ParselyEventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class LibraryEventLoggersCreator {
    /**
     * Global attributes are read from preferences now, so later changes to the stored value do not
     * reach the returned creator.
     */
    public static final ActivityLoggersCreator createActivityLoggersCreator(Context context, HttpAnalyticsConfiguration httpAnalyticsConfiguration, Function0 privacyPolicyConsentProvider) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(privacyPolicyConsentProvider, "privacyPolicyConsentProvider");
        return new ActivityLoggersCreator(getExtraGlobalAttributes(context), httpAnalyticsConfiguration, privacyPolicyConsentProvider);
    }

    /**
     * Result order is fixed: HTTP logger first, then default resource loggers, additional resource
     * loggers, and external loggers last.
     */
    public static final List<LibraryEventLogger> createLoggers(Context context, AppSetInfo appSetInfo, HttpAnalyticsConfiguration httpAnalyticsConfiguration, IUrlDownloadQueue downloadQueue, String userAgent, Function0 privacyPolicyConsentProvider, Function1 analyticsContextProviderCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(downloadQueue, "downloadQueue");
        Intrinsics.checkNotNullParameter(userAgent, "userAgent");
        Intrinsics.checkNotNullParameter(privacyPolicyConsentProvider, "privacyPolicyConsentProvider");
        Intrinsics.checkNotNullParameter(analyticsContextProviderCallback, "analyticsContextProviderCallback");
        ArrayList loggers = new ArrayList();
        JSONObject extraGlobalAttributes = getExtraGlobalAttributes(context);
        HttpEventLogger httpEventLogger = createHttpEventLogger(context, appSetInfo, extraGlobalAttributes, httpAnalyticsConfiguration, downloadQueue, userAgent, privacyPolicyConsentProvider);
        if (httpEventLogger != null) {
            loggers.add(httpEventLogger);
            // The callback only hears about the HTTP logger when one was built; with no
            // configuration it is never invoked.
            analyticsContextProviderCallback.invoke(httpEventLogger);
        }
        // Set unconditionally, so with no configuration the provider is overwritten with null
        // rather than keeping an earlier logger.
        Provider.INSTANCE.getAnalyticsContextProvider().set(httpEventLogger);
        addDefaultLoggers(context, loggers, extraGlobalAttributes);
        addAdditionalLoggers(context, loggers, extraGlobalAttributes);
        addExternalLoggers(context, loggers, extraGlobalAttributes, httpAnalyticsConfiguration, privacyPolicyConsentProvider);
        return loggers;
    }

    private static final void addAdditionalLoggers(Context context, List<LibraryEventLogger> list, JSONObject extraGlobalAttributes) {
        addLoggers(context, list, R.array.m_config_additional_event_loggers, extraGlobalAttributes);
    }

    private static final void addDefaultLoggers(Context context, List<LibraryEventLogger> list, JSONObject extraGlobalAttributes) {
        addLoggers(context, list, R.array.m_config_default_event_loggers, extraGlobalAttributes);
    }

    /**
     * Does nothing when the configuration or its external map is null.
     */
    private static final void addExternalLoggers(Context context, List<LibraryEventLogger> list, JSONObject extraGlobalAttributes, HttpAnalyticsConfiguration httpAnalyticsConfiguration, Function0 privacyPolicyConsentProvider) {
        Map<String, Map<String, Object>> external;
        if (httpAnalyticsConfiguration != null && (external = httpAnalyticsConfiguration.getExternal()) != null) {
            for (String key : external.keySet()) {
                if (Intrinsics.areEqual(key, "parsely")) {
                    try {
                        if (Dependencies.INSTANCE.getHasParsely()) {
                            // create can return null, which is logged below instead of adding a
                            // logger.
                            ParselyEventLogger logger = ParselyEventLogger.Companion.create(context, httpAnalyticsConfiguration);
                            if (logger != null) {
                                logger.onCreate(context);
                                logger.setGlobalAttributes(extraGlobalAttributes);
                                list.add(logger);
                            } else {
                                Log.error("ParselyEventLogger.create couldn't create an instance");
                            }
                        }
                    } catch (Exception e) {
                        Log.error("Unable to create ParselyEventLogger: " + e.getLocalizedMessage());
                    }
                } else if (Intrinsics.areEqual(key, "firebase")) {
                    try {
                        if (Dependencies.INSTANCE.getHasFirebaseAnalytics()) {
                            // Consent is read once here, so this logger keeps the value current at
                            // creation, unlike the HTTP logger, which asks the provider each time.
                            FirebaseAnalyticsEventLogger logger = FirebaseAnalyticsEventLogger.Companion.create(context, httpAnalyticsConfiguration, (PrivacyPolicyConsentInterface) privacyPolicyConsentProvider.invoke());
                            logger.onCreate(context);
                            logger.setGlobalAttributes(extraGlobalAttributes);
                            list.add(logger);
                        }
                    } catch (Exception e) {
                        Log.error("Unable to create FirebaseAnalyticsEventLogger: " + e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    /**
     * Each resource entry is a fully qualified class name loaded by reflection; a missing class or
     * a failed initialisation is logged and the loop continues with the next name, and a null
     * result is silently skipped.
     */
    private static final void addLoggers(Context context, List<LibraryEventLogger> list, int arrayResId, JSONObject extraGlobalAttributes) {
        String[] stringArray = context.getResources().getStringArray(arrayResId);
        Intrinsics.checkNotNullExpressionValue(stringArray, "getStringArray(...)");
        for (String className : stringArray) {
            try {
                LibraryEventLogger logger = LibraryEventLoggerCreator.initializeEventLogger(context, Class.forName(className), extraGlobalAttributes);
                if (logger != null) {
                    list.add(logger);
                }
            } catch (Exception e) {
                Log.error(e);
            }
        }
    }

    private static final HttpEventLogger createHttpEventLogger(Context context, AppSetInfo appSetInfo, JSONObject extraGlobalAttributes, HttpAnalyticsConfiguration httpAnalyticsConfiguration, IUrlDownloadQueue downloadQueue, String userAgent, Function0 privacyPolicyConsentProvider) {
        // Without an analytics configuration there is no HTTP logger (createLoggers checks for null).
        if (httpAnalyticsConfiguration == null) {
            return null;
        }
        // Falls back to "unknown" when no token has been stored.
        String pushInstanceToken = AndroidVersionUtils.legacyPreferences(context).getString("push_instance_token", "unknown");
        // Consent is passed as a lambda so it is looked up whenever the logger asks, not frozen at
        // construction; a null appSetInfo gives a null identifier.
        HttpEventLogger httpEventLogger = new HttpEventLogger(httpAnalyticsConfiguration, appSetInfo != null ? appSetInfo.getIdentifier() : null, downloadQueue, userAgent, () -> privacyPolicyConsentOf(privacyPolicyConsentProvider), pushInstanceToken);
        httpEventLogger.onCreate(context);
        httpEventLogger.setGlobalAttributes(extraGlobalAttributes);
        return httpEventLogger;
    }

    /**
     * Returns null both when the key is absent and when the stored text is not a valid JSON
     * object, so callers cannot tell the two apart.
     */
    private static final JSONObject getExtraGlobalAttributes(Context context) {
        try {
            String json = AndroidVersionUtils.legacyPreferences(context).getString("global_attributes", null);
            if (json == null) {
                return null;
            }
            return new JSONObject(json);
        } catch (Exception unused) {
            return null;
        }
    }

    private static final PrivacyPolicyConsentInterface privacyPolicyConsentOf(Function0 provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        // The cast throws ClassCastException if the provider returns something that is not a
        // consent object.
        return (PrivacyPolicyConsentInterface) provider.invoke();
    }
}

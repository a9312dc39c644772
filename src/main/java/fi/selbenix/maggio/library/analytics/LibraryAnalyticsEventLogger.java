/*
 * Implements LibraryEventLogger as a stateless singleton that forwards each call to
 * LibraryAnalytics.INSTANCE. Session control, attributes, sign-in state and events all end up in
 * that one shared object. Callers holding this logger and code calling LibraryAnalytics directly
 * therefore see the same state.
 */
package fi.selbenix.maggio.library.analytics;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.common.analytics.LibraryEventLogger;
import fi.selbenix.maggio.library.event.LibraryAnalytics;

import java.util.Map;


import org.json.JSONObject;

public final class LibraryAnalyticsEventLogger implements LibraryEventLogger {
    /**
     * The single shared instance; the private constructor blocks creating others.
     */
    public static final LibraryAnalyticsEventLogger INSTANCE = new LibraryAnalyticsEventLogger();

    private LibraryAnalyticsEventLogger() {
    }

    @Override // fi.selbenix.common.analytics.LibraryEventLogger
    public void addExternalAttributes(Map<String, Object> externalAttributes) {
        Intrinsics.checkNotNullParameter(externalAttributes, "externalAttributes");
        LibraryAnalytics.INSTANCE.addExternalAttributes(externalAttributes);
    }

    @Override // fi.selbenix.common.analytics.LibraryEventLogger
    public void endSession() {
        LibraryAnalytics.INSTANCE.endSession();
    }

    @Override // fi.selbenix.common.analytics.LibraryEventLogger
    public void onCreate(Context context) {
    }

    @Override // fi.selbenix.common.analytics.LibraryEventLogger
    public void onEvent(Event event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Events are written straight through with no filtering or buffering here.
        LibraryAnalytics.INSTANCE.write(event);
    }

    @Override // fi.selbenix.common.analytics.LibraryEventLogger
    public void removeExternalAttribute(String externalAttribute) {
        Intrinsics.checkNotNullParameter(externalAttribute, "externalAttribute");
        LibraryAnalytics.INSTANCE.removeExternalAttribute(externalAttribute);
    }

    @Override // fi.selbenix.common.analytics.LibraryEventLogger
    public void resumeSession() {
        LibraryAnalytics.INSTANCE.resumeSession();
    }

    @Override // fi.selbenix.common.analytics.LibraryEventLogger
    public void setGlobalAttributes(JSONObject globalAttributes) {
        // Unlike the other methods, this one has no null check, so a null JSONObject is passed on
        // as is.
        LibraryAnalytics.INSTANCE.setExtraGlobalAttributes(globalAttributes);
    }

    @Override // fi.selbenix.common.analytics.LibraryEventLogger
    public void setSignedIn(boolean isSignedIn) {
        // Only the flag is forwarded; this logger keeps no copy of it.
        LibraryAnalytics.INSTANCE.setSignedIn(isSignedIn);
    }

    @Override // fi.selbenix.common.analytics.LibraryEventLogger
    public void startSession() {
        LibraryAnalytics.INSTANCE.startSession();
    }
}

/*
 * Puts a fresh random UUID into the shared analytics attributes as "SessionId" each time a session
 * starts or resumes, so events logged until the next start or resume share one id.
 */
package fi.selbenix.maggio.library.analytics;

import kotlin.collections.MapsKt;

import fi.selbenix.maggio.library.event.LibraryAnalytics;

import java.util.UUID;

import kotlin.Pair;

public final class AnalyticsSessionIdCoordinator {
    private final void updateAnalyticsSessionId() {
        String uuid = UUID.randomUUID().toString();
        LibraryAnalytics.INSTANCE.addExternalAttributes(MapsKt.mapOf(new Pair("SessionId", uuid)));
    }

    public final void onResumeSession() {
        updateAnalyticsSessionId();
    }

    public final void onStartSession() {
        updateAnalyticsSessionId();
    }
}

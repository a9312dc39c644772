/*
 * Puts a fresh random UUID into the shared analytics attributes as "ScreenId" whenever
 * ScreenTracker reports a navigation to a new screen, so events logged until the next navigation
 * share that id.
 */
package fi.selbenix.maggio.library.analytics;

import kotlin.collections.MapsKt;

import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.maggio.library.ui.ScreenTracker;

import java.util.UUID;

import kotlin.Pair;

public final class ScreenIdCoordinator implements ScreenTracker.ScreenTrackerListener {
    @Override // fi.selbenix.maggio.library.ui.ScreenTracker.ScreenTrackerListener
    public void onUserNavigatedToNewScreen() {
        String uuid = UUID.randomUUID().toString();
        LibraryAnalytics.INSTANCE.addExternalAttributes(MapsKt.mapOf(new Pair("ScreenId", uuid)));
    }
}

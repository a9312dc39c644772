package fi.selbenix.maggio.library.analytics;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;

import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.maggio.library.ui.ScreenTracker;

import java.util.UUID;

import kotlin.Pair;

/**
 * Each new screen reported by the tracker gets a fresh random ScreenId in the analytics
 * attributes.
 */
public final class ScreenIdCoordinator implements ScreenTracker.ScreenTrackerListener {
    @Override // fi.selbenix.maggio.library.ui.ScreenTracker.ScreenTrackerListener
    public void onUserNavigatedToNewScreen() {
        LibraryAnalytics libraryAnalytics = LibraryAnalytics.INSTANCE;
        String uuid = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
        libraryAnalytics.addExternalAttributes(MapsKt.mapOf(new Pair("ScreenId", uuid)));
    }
}

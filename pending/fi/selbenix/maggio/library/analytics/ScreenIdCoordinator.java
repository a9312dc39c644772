package fi.selbenix.maggio.library.analytics;

import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.maggio.library.ui.ScreenTracker;

import java.util.UUID;

import kotlin.LazyKt__LazyKt;
import kotlin.Pair;
import kotlin.ResultKt;

/**
 * Each new screen reported by the tracker gets a fresh random ScreenId in the analytics
 * attributes.
 */
public final class ScreenIdCoordinator implements ScreenTracker.ScreenTrackerListener {
    @Override // fi.selbenix.maggio.library.ui.ScreenTracker.ScreenTrackerListener
    public void onUserNavigatedToNewScreen() {
        LibraryAnalytics libraryAnalytics = LibraryAnalytics.INSTANCE;
        String uuid = UUID.randomUUID().toString();
        ResultKt.checkNotNullExpressionValue(uuid, "toString(...)");
        libraryAnalytics.addExternalAttributes(LazyKt__LazyKt.mapOf(new Pair("ScreenId", uuid)));
    }
}

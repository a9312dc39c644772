/*
 * Passes each editions analytics event to a LibraryEventLogger as an Event with the same name and
 * the event's parameters. When the event is "Did navigate to page", a new random "ScreenId"
 * attribute is set first. As a result, that navigation event and the events after it carry the new
 * id.
 */
package fi.selbenix.maggio.library.analytics;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.common.analytics.LibraryEventLogger;
import fi.selbenix.editions.AnalyticsEvent;
import fi.selbenix.editions.AnalyticsListener;

import java.util.UUID;

import kotlin.Pair;

public final class EditionsScreenIdUpdatingAnalytics implements AnalyticsListener {
    private final LibraryEventLogger logger;

    public EditionsScreenIdUpdatingAnalytics(LibraryEventLogger logger) {
        Intrinsics.checkNotNullParameter(logger, "logger");
        this.logger = logger;
    }

    @Override
    // fi.selbenix.editions.AnalyticsListener
    public void onAnalyticsEvent(AnalyticsEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (Intrinsics.areEqual(event.getName().getId(), "Did navigate to page")) {
            String uuid = UUID.randomUUID().toString();
            this.logger.addExternalAttributes(MapsKt.mutableMapOf(new Pair("ScreenId", uuid)));
        }
        Event loggedEvent = Event.Companion.create(event.getName().getId());
        // toMutableMap builds a new map, so later changes to the logged event's attributes do not
        // touch the source parameters.
        loggedEvent.setAttributes(MapsKt.toMutableMap(event.getParameters()));
        this.logger.onEvent(loggedEvent);
    }
}

package fi.selbenix.maggio.library.analytics;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.common.analytics.LibraryEventLogger;
import fi.selbenix.editions.AnalyticsEvent;
import fi.selbenix.editions.AnalyticsListener;

import java.util.UUID;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.collections.MapsKt___MapsJvmKt;

public final class EditionsScreenIdUpdatingAnalytics implements AnalyticsListener {
    private final LibraryEventLogger logger;

    public EditionsScreenIdUpdatingAnalytics(LibraryEventLogger logger) {
        ResultKt.checkNotNullParameter(logger, "logger");
        this.logger = logger;
    }

    @Override
    // fi.selbenix.editions.AnalyticsListener
    public void onAnalyticsEvent(AnalyticsEvent event) {
        ResultKt.checkNotNullParameter(event, "event");
        // A page navigation sets a new random ScreenId before the event itself is passed to the
        // logger.
        if (ResultKt.areEqual(event.getName().getId(), "Did navigate to page")) {
            Pair[] pairArr = new Pair[1];
            String uuid = UUID.randomUUID().toString();
            ResultKt.checkNotNullExpressionValue(uuid, "toString(...)");
            pairArr[0] = new Pair("ScreenId", uuid);
            this.logger.addExternalAttributes(MapsKt___MapsJvmKt.mutableMapOf(pairArr));
        }
        // Every event, navigation or not, is logged under its name id with a mutable copy of its
        // parameters.
        Event create = Event.Companion.create(event.getName().getId());
        create.setAttributes(MapsKt___MapsJvmKt.toMutableMap(event.getParameters()));
        this.logger.onEvent(create);
    }
}

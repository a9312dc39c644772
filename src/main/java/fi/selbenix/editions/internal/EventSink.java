/*
 * Converts internal analytics Events into public AnalyticsEvents for an AnalyticsListener and
 * serves as one EventWriter. An event is forwarded only when its name equals the id of some
 * AnalyticsEventId, and every other event is dropped without notice.
 */
package fi.selbenix.editions.internal;

import androidx.annotation.NonNull;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.editions.AnalyticsEvent;
import fi.selbenix.editions.AnalyticsEventId;
import fi.selbenix.editions.AnalyticsListener;
import fi.selbenix.editions.internal.event.EventWriter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class EventSink implements EventWriter {
    @NonNull private final fi.selbenix.editions.AnalyticsListener analyticsListener;

    public EventSink(@NonNull fi.selbenix.editions.AnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    @Override
    public void write(@NonNull Event event) {
        AnalyticsEventId id = null;
        // Scans the enum entries in a line, and the first entry whose id equals the event name
        // wins.
        for (AnalyticsEventId enumEvent : AnalyticsEventId.getEntries()) {
            if (Intrinsics.areEqual(enumEvent.getId(), event.getName())) {
                id = enumEvent;
                break;
            }
        }

        if (id == null) {
            return;
        }

        Map<String, String> attributes = new LinkedHashMap<>();
        Map<String, ?> eventAttributes = event.getAttributes();
        for (Map.Entry<String, ?> entry : (eventAttributes != null ? eventAttributes : Collections.<String, Object>emptyMap()).entrySet()) {
            // Values become strings through String.valueOf, so a null value turns into the text
            // "null", and keys keep the source map's iteration order.
            attributes.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        analyticsListener.onAnalyticsEvent(new AnalyticsEvent(id, attributes, event.getActivity()));
    }
}

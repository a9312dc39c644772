package fi.selbenix.editions.internal.event;

import androidx.annotation.NonNull;

import fi.selbenix.common.analytics.Event;

/** Takes the reader's analytics events. */
public interface EventWriter {
    void write(@NonNull Event event);
}

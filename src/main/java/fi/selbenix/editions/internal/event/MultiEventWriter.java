/*
 * Sends one event to several EventWriters, calling each one in the collection's iteration order.
 */
package fi.selbenix.editions.internal.event;

import androidx.annotation.NonNull;

import fi.selbenix.common.analytics.Event;

import java.util.Collection;

public final class MultiEventWriter implements EventWriter {
    @NonNull private final Collection<EventWriter> writers;

    @SuppressWarnings("unchecked")
    public MultiEventWriter(@NonNull Collection<? extends EventWriter> writers) {
        this.writers = (Collection<EventWriter>) writers;
    }

    @Override
    public void write(@NonNull Event event) {
        for (EventWriter writer : this.writers) {
            // An exception from one writer propagates and skips the writers after it.
            writer.write(event);
        }
    }
}

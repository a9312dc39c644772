/*
 * Adapts HttpEventLogger to the EventWriter interface by passing each written event unchanged to
 * its onEvent method, so it can sit alongside other writers.
 */
package fi.selbenix.editions.internal.event;

import androidx.annotation.NonNull;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.common.analytics.http.HttpEventLogger;

public final class HttpEventLoggerWrapper implements EventWriter {
    @NonNull private final HttpEventLogger eventLogger;

    public HttpEventLoggerWrapper(@NonNull HttpEventLogger eventLogger) {
        this.eventLogger = eventLogger;
    }

    @Override
    public void write(@NonNull Event event) {
        this.eventLogger.onEvent(event);
    }
}

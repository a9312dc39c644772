/*
 * Implements AnalyticsListener with an empty handler, so events passed to it have no effect.
 */
package fi.selbenix.editions.internal.event;

import fi.selbenix.editions.AnalyticsEvent;
import fi.selbenix.editions.AnalyticsListener;

import org.jetbrains.annotations.NotNull;

public final class DummyListener implements AnalyticsListener {
    @Override
    public void onAnalyticsEvent(@NotNull AnalyticsEvent event) {
        // Events are discarded
    }
}

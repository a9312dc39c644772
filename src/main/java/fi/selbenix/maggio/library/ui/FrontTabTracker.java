/*
 * Broadcasts front tab changes by id to listeners held strongly, in registration order.
 */
package fi.selbenix.maggio.library.ui;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FrontTabTracker {
    private final List<Listener> listeners = new ArrayList();

    public interface Listener {
        void onFrontTabChanged(String tabId);
    }

    public final void addListener(Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // There is no duplicate check, so a listener added twice is called twice per change.
        this.listeners.add(listener);
    }

    public final void frontTabChangedToTab(String tabId) {
        Intrinsics.checkNotNullParameter(tabId, "tabId");
        for (Listener listener : this.listeners) {
            listener.onFrontTabChanged(tabId);
        }
    }

    public final void removeListener(Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Removes only the first matching entry, so a listener added twice needs two removals.
        this.listeners.remove(listener);
    }
}

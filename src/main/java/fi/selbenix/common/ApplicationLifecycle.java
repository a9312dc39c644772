/*
 * Tracks whether the whole app process is in the foreground or the background by observing the
 * process-wide lifecycle, and reports changes through Callbacks. The constructor registers the
 * observer and seeds the flag from the current state. onStateChanged flips the flag only when its
 * value actually changes, so each transition fires one callback.
 * stopListeningForApplicationLifecycleCallbacks detaches the observer.
 */
package fi.selbenix.common;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

public final class ApplicationLifecycle implements LifecycleEventObserver {

    public interface Callbacks {
        void onAppToForeground();
        void onAppToBackground();
    }

    private final LifecycleOwner processLifecycleOwner;
    private final Callbacks callbacks;
    /**
     * Set true on ON_STOP and false on ON_RESUME; no other lifecycle event changes it.
     */
    private boolean appInBackground;

    public boolean getAppInBackground() {
        return appInBackground;
    }

    public ApplicationLifecycle(Callbacks callbacks) {
        this.callbacks = callbacks;
        processLifecycleOwner = ProcessLifecycleOwner.get();
        // The callbacks field is assigned before this call because adding an observer can dispatch
        // catch-up events to onStateChanged right away.
        processLifecycleOwner.getLifecycle().addObserver(this);
        // Every state below RESUMED counts as being in the background
        appInBackground = !processLifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                if (appInBackground) {
                    appInBackground = false;
                    callbacks.onAppToForeground();
                }
                break;

            case ON_STOP:
                if (!appInBackground) {
                    appInBackground = true;
                    callbacks.onAppToBackground();
                }
                break;
        }
    }

    public void stopListeningForApplicationLifecycleCallbacks() {
        processLifecycleOwner.getLifecycle().removeObserver(this);
    }
}

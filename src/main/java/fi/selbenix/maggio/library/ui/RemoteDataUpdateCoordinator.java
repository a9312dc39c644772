/*
 * Tracks whether remote data is being updated and broadcasts each start and finish to registered
 * listeners. Listeners are held weakly, so registering does not keep them alive, and those already
 * collected are skipped during notification. Progress is reported through onStartedUpdatingData
 * and onFinishedUpdatingData, which set the flag before notifying, so listeners that read
 * isUpdating see the new value.
 */
package fi.selbenix.maggio.library.ui;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteDataUpdateCoordinator {
    private boolean isUpdating;
    private List<WeakReference<RemoteDataUpdateCoordinatorListener>> listeners = new ArrayList<WeakReference<RemoteDataUpdateCoordinatorListener>>();

    /**
     * The identity check makes registering the same object again a no-op, so each listener is
     * notified once per event.
     */
    public final void addListener(final RemoteDataUpdateCoordinatorListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");

        for (WeakReference<RemoteDataUpdateCoordinatorListener> weakListener : listeners) {
            final var registeredListener = weakListener.get();
            if (registeredListener == listener) {
                return;
            }
        }

        listeners.add(new WeakReference<>(listener));
    }

    public final boolean isUpdating() {
        return isUpdating;
    }

    public final void notifyListenersOnFinishedUpdatingData() {
        // The list is iterated directly, so a listener must not add or remove listeners from
        // inside this callback.
        for (WeakReference<RemoteDataUpdateCoordinatorListener> weakListener : listeners) {
            final var listener = weakListener.get();
            if (listener != null) {
                listener.onFinishedUpdatingData();
            }
        }
    }

    public final void notifyListenersOnStartedUpdatingData() {
        for (WeakReference<RemoteDataUpdateCoordinatorListener> weakListener : listeners) {
            final var listener = weakListener.get();
            if (listener != null) {
                listener.onStartedUpdatingData();
            }
        }
    }

    public final void onFinishedUpdatingData() {
        isUpdating = false;
        notifyListenersOnFinishedUpdatingData();
    }

    public final void onStartedUpdatingData() {
        // Set before notifying, because listeners such as the indicator controller read isUpdating
        // in their callback.
        isUpdating = true;
        notifyListenersOnStartedUpdatingData();
    }

    /**
     * Removes only the first matching entry. Breaking right after the removal avoids advancing the
     * iterator over a list that has just been changed.
     */
    public final void removeListener(final RemoteDataUpdateCoordinatorListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        final var it = listeners.iterator();

        while (it.hasNext()) {
            final var weakListener = it.next();
            if (weakListener.get() == listener) {
                listeners.remove(weakListener);
                break;
            }
        }
    }

    public static interface RemoteDataUpdateCoordinatorListener {
        void onFinishedUpdatingData();

        void onStartedUpdatingData();
    }
}

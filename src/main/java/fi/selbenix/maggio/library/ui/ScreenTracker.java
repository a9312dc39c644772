package fi.selbenix.maggio.library.ui;

import fi.selbenix.common.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Tells listeners whenever the user moves to another screen.
 */
public final class ScreenTracker {
  private List<WeakReference<ScreenTrackerListener>> listeners = new ArrayList<>();

  private void notifyListeners() {
    for (final var weakListener : listeners) {
      final var listener = weakListener.get();
      if (listener != null) {
        listener.onUserNavigatedToNewScreen();
      }
    }
  }

  /**
   Listeners are stored as weak references to allow them to be deallocated when others don't
   reference them.  This also means that if the object is deallocated it can not be called.
   */
  public final void addListener(final ScreenTrackerListener listener) {
    Intrinsics.checkNotNullParameter(listener, "listener");

    for (final var weakListener : listeners) {
      final var strongListener = weakListener.get();
      // Matching is by identity, so the same listener is never stored twice.
      if (strongListener == listener)
        return;
    }

    listeners.add(new WeakReference<>(listener));
  }

  /**
   * The reason is only logged. Listeners get no detail, and every call notifies them, even for the
   * same screen.
   */
  public final void currentScreenChanged(final String reason) {
    Intrinsics.checkNotNullParameter(reason, "reason");
    Log.debug("Current screen changed: " + reason);
    notifyListeners();
  }

  public interface ScreenTrackerListener {
    void onUserNavigatedToNewScreen();
  }
}

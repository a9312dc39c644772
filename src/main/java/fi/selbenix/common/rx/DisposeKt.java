package fi.selbenix.common.rx;

import fi.selbenix.rxjava.disposables.Disposable;
import fi.selbenix.rxjava.internal.disposables.DisposableContainer;

/**
 * Static helpers that take the disposable as their first argument.
 */
public final class DisposeKt {
    /**
     * Ignore this disposable.
     */
    public static void ignoreDisposable(Disposable $this$ignoreDisposable) { }

    /**
     * Adds disposable to [cd] to be disposed when cd is disposed.
     */
    public static void disposeIn(Disposable $this$disposeIn, DisposableContainer cd) {
        // From here on the container disposes it; the result of add is ignored.
        cd.add($this$disposeIn);
    }
}

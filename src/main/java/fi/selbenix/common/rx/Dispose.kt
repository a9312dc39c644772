package fi.selbenix.common.rx

import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.internal.disposables.DisposableContainer

/**
 * Ignore this disposable.
 */
fun Disposable.ignoreDisposable() {}

/**
 * Adds disposable to [cd] to be disposed when cd is disposed.
 */
fun Disposable.disposeIn(cd: DisposableContainer) {
    // From here on the container disposes it; the result of add is ignored.
    cd.add(this)
}

/*
 * Holds a reference alive for as long as a subscription lives, by tying it to the disposable an
 * observer receives.
 */
package fi.selbenix.common.rx

import fi.selbenix.rxjava.Observer
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.disposables.Disposable

data class KeepAliveDisposable(private var keepAlive: Any?) : Disposable {
    override fun dispose() {
        keepAlive = null
    }

    /**
     * Passing null to the constructor yields an instance that already reports disposed.
     */
    override fun isDisposed(): Boolean = keepAlive == null

    data class WrappingObserver<T : Any?>(
        val wrapped: Observer<T>,
        val keepAlive: Any,
    ) : Observer<T> {
        override fun onComplete() = wrapped.onComplete()

        override fun onError(t: Throwable) = wrapped.onError(t)

        override fun onNext(t: T) = wrapped.onNext(t)

        override fun onSubscribe(disposable: Disposable) =
            wrapped.onSubscribe(
                CompositeDisposable().apply {
                    add(disposable)
                    // Disposing the composite handed downstream both cancels upstream and drops
                    // the held reference.
                    add(KeepAliveDisposable(keepAlive))
                },
            )
    }
}

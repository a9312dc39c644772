/*
 * Exposes a value held by a CurrentValueObservable as the current value (or null), a Single of the
 * next emission, and callback or suspend forms that use the current value when present and
 * otherwise wait for that Single.
 */
package fi.selbenix.common.promise

import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Single

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

interface CurrentValueWrapper<T : Any> {
    val value: T?
        get() = observable.value

    val observable: CurrentValueObservable<T>

    val single: Single<T>
        get() = observable.take(1).singleOrError()

    /**
     * If the Single ends with an error, the coroutine resumes by throwing that error.
     */
    suspend fun value(): T =
        suspendCoroutine { continuation ->
            when (val lastValue = value) {
                null -> single.subscribeBy(
                    onError = { continuation.resumeWithException(it) },
                    onSuccess = { continuation.resume(it) }
                )
                else -> continuation.resume(lastValue)
            }
        }

    /**
     * The block runs at most once, either at once or when the first value arrives.
     */
    fun last(block: (T) -> Unit) {
        when (val lastValue = value) {
            null -> single.subscribeBy(onSuccess = { block(it) })
            else -> block(lastValue)
        }
    }
}

/*
 * Write-once holder whose value may be null. Each value is wrapped in Optional inside a
 * SingleSubject. get(block) waits until a value is set, while get() returns null both when nothing
 * is set and when null was set.
 */
package fi.selbenix.common.promise

import fi.selbenix.common.Optional
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject

class ProviderSingleOptionalWrapper<T> {

    private var singleSubject: SingleSubject<Optional<T>> = SingleSubject.create()

    val single: Single<Optional<T>> = singleSubject

    val isSet: Boolean
        get() = singleSubject.hasValue()

    fun get(block: (T?) -> Unit) {
        singleSubject.subscribe { optional: Optional<T> -> block(optional.value) }.ignoreDisposable()
    }

    fun get(): T? =
        if (singleSubject.hasValue()) {
            singleSubject.blockingGet().value
        } else {
            null
        }

    fun set(value: T) {
        singleSubject.onSuccess(Optional(value))
    }

    /**
     * A stored null reads like an unset value here, so setterBlock runs again and its result is
     * returned.
     */
    fun getOrSet(setterBlock: () -> T): T? =
        when (val value = get()) {
            null -> {
                setterBlock()
                    .also { value -> set(value) }
            }
            else -> value
        }
}

/*
 * Write-once holder for a non-null value backed by a SingleSubject. Callbacks passed to get(block)
 * run once the value is set, while get() returns it at once or null.
 */
package fi.selbenix.common.promise

import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject

class ProviderSingleWrapper<T : Any> {

    private val singleSubject: SingleSubject<T> = SingleSubject.create()

    val single: Single<T> = singleSubject

    val isSet: Boolean
        get() = singleSubject.hasValue()

    fun get(block: (T) -> Unit) {
        singleSubject.subscribe { value ->
            block(value!!)
        }.ignoreDisposable()
    }

    fun get(): T? =
        if (singleSubject.hasValue()) {
            singleSubject.blockingGet()
        } else {
            null
        }

    fun set(value: T) {
        singleSubject.onSuccess(value)
    }

    /**
     * If nothing is set, the first call runs setterBlock and stores its result. Later calls return
     * the stored value without calling the block.
     */
    fun getOrSet(setterBlock: () -> T): T =
        when (val value = get()) {
            null -> {
                setterBlock()
                    .also { value -> set(value) }
            }
            else -> value
        }
}

/*
 * Holds a value changed only by send, which runs the reducer, publishes the change, stores the new
 * value, then runs each effect with send as callback, so effect actions are reduced in turn.
 */
package fi.selbenix.common.reducerstore

import android.os.Looper

import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject

class ReducerStore<Value, Action>(
    private val initialValue: Value,
    private val reducer: Reducer<Value, Action>,
    private val requiredLooper: Looper? = null,
    private var value: Value = initialValue,
    private val valuePublisher: PublishSubject<StoreValueChange<Value>> = PublishSubject.create()
) {

    val currentValue: Value
        get() = value

    val valueObservable: Observable<StoreValueChange<Value>>
        get() = valuePublisher

    private fun updateValue(newValue: Value) {
        // Published before assignment, so a subscriber reading currentValue still sees the old
        // value.
        valuePublisher.onNext(StoreValueChange(this.value, newValue))
        this.value = newValue
    }

    fun send(action: Action) {
        if (requiredLooper != null) {
            if (android.os.Looper.myLooper() != requiredLooper) {
                throw AssertionError("Wrong looper: Expected $requiredLooper, got ${android.os.Looper.myLooper()}))")
            }
        }
        val (newValue, newEffects) = reducer.run(value, action)
        updateValue(newValue)
        for (effect in newEffects) {
           // A synchronous effect re-enters send here, before this action's later effects run.
           effect.run(this::send)
        }
    }
}

/*
 * Reducer decorators: debug wraps a reducer and puts an effect that calls f first in its effect
 * list; logging uses debug to log each action and new value.
 */
package fi.selbenix.common.reducerstore

import fi.selbenix.common.Log

fun <Value, Action> Reducer<Value, Action>.debug(f: (action: Action, newValue: Value) -> Unit): Reducer<Value, Action> {
    return Reducer { value, action ->
        val (newValue, newEffects) = this.run(value, action)
        // This effect never calls its callback, so it sends no action; f runs only when the store
        // runs the effects.
        val functionCalledEffect: Effect<Action> = Effect { _ -> f(action, newValue) }
        val allEffects: List<Effect<Action>> = listOf(functionCalledEffect) + newEffects
        Pair(newValue, allEffects)
    }
}

fun <Value, Action> Reducer<Value, Action>.logging() = debug { action, newValue ->
    Log.debug("""Reducer run:
                    |Action: $action
                    |Value: $newValue
                    |------------------------------------------
                    """.trimMargin("|"))
}

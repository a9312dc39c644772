/*
 * Holds the audiobook player's state in a BehaviorSubject that starts as Idle; update pushes a new
 * state, and each subscriber to state gets the latest one first and then every change.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.BehaviorSubject

/** The audiobook player's state, for the miniplayers. */
class AudioPlayerGateway {
    sealed class State {
        object Idle : State()
        data class Playing(val title: String, val progress: Float) : State()
        data class Paused(val title: String, val progress: Float) : State()
    }

    private val stateSubject = BehaviorSubject.createDefault<State>(State.Idle)

    val state: Observable<State> = stateSubject

    fun update(state: State) {
        stateSubject.onNext(state)
    }
}

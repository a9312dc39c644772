/*
 * Reports either a state transition, which carries both the old and new states, or a service
 * Failure.
 */
package fi.selbenix.maggio.library.bookshelflist

internal sealed class Event {
    data class StateUpdate(val old: ListAPIState, val new: ListAPIState) : Event()
    data class ServiceFailure(val error: Failure) : Event()
}

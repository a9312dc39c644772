package fi.selbenix.maggio.library.editions

import fi.selbenix.editions.Edition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * An object to notify completion of a request to process an [Edition].
 * @property [edition] optional [Edition] that the request concerns.
 */
class RequestCompletable(val edition: Edition?, private val scope: CoroutineScope) {
    /**
     * With no replay or buffer, a collector that subscribes after emit misses the completion.
     */
    private val mutableCompletedFlow = MutableSharedFlow<Unit>()
    public val completedFlow: SharedFlow<Unit> = mutableCompletedFlow.asSharedFlow()

    /**
     * Notify that the request has been completed.
     */
    fun complete() {
        // emit suspends until current collectors take the value, so it runs in scope and
        // complete() returns at once.
        scope.launch {
            mutableCompletedFlow.emit(Unit)
        }
    }
}

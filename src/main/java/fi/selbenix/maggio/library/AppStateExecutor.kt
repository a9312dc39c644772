package fi.selbenix.maggio.library

import fi.selbenix.common.ExecutorPool
import java.util.concurrent.Executor

/**
 * Runs work on the UI thread once the launch has made the app ready (MaggioStandalone.state OK);
 * work given before that waits and runs, in order, when the state becomes OK.
 */
class AppStateExecutor : Executor {
    override fun execute(command: Runnable) {
        synchronized(pending) {
            if (MaggioStandalone.state != AppState.OK) {
                pending.add(command)
                return
            }
        }
        ExecutorPool.uiExecutor.execute(command)
    }

    companion object {
        private val pending = mutableListOf<Runnable>()

        /** Called by MaggioStandalone when the state changes. */
        internal fun onStateChanged(state: AppState) {
            if (state != AppState.OK) return
            val ready = synchronized(pending) { pending.toList().also { pending.clear() } }
            ready.forEach { ExecutorPool.uiExecutor.execute(it) }
        }
    }
}

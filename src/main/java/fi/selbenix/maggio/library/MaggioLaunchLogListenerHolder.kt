package fi.selbenix.maggio.library

import fi.selbenix.common.Log

/**
 * Passes the launch steps' progress (steps completed, log lines) to the launch screen that
 * listens, if any.
 */
object MaggioLaunchLogListenerHolder {
    interface Listener {
        fun onLogChanged(log: String)
        fun onStepCompleted(step: Int)
    }

    var listener: Listener? = null

    fun onLogChanged(log: String) {
        Log.debug("launch: $log")
        listener?.onLogChanged(log)
    }

    fun onStepCompleted(step: Int) {
        Log.debug { "launch step completed: ${LaunchCompletedSteps.entries.firstOrNull { it.value == step }}" }
        listener?.onStepCompleted(step)
    }
}

package fi.selbenix.common.async

import android.os.Handler
import android.os.HandlerThread
import fi.selbenix.common.interfaces.RunnableQueue

/** Makes serial queues, each running its runnables in order on its own handler thread. */
class RunnableHandlerQueue {
    fun newQueue(): RunnableQueue {
        val handler = Handler(HandlerThread("RunnableHandlerQueue").apply { start() }.looper)
        return object : RunnableQueue {
            override fun post(runnable: Runnable) {
                handler.post(runnable)
            }

            override fun postDelayed(delayMillis: Long, runnable: Runnable) {
                handler.postDelayed(runnable, delayMillis)
            }
        }
    }
}

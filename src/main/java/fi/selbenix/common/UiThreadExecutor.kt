package fi.selbenix.common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object UiThreadExecutor : Executor {
    private val handler: Handler? = try {
        Handler(Looper.getMainLooper())
    } catch (unused: Exception) {
        // Without a usable main looper the handler stays null and commands are ignored
        null
    }

    override fun execute(runnable: Runnable) {
        handler?.post(runnable)
    }
}

/*
 * Wraps the ExecutorPool executors as coroutine dispatchers. Both cpu and fs dispatch onto single
 * threads, so coroutines sent through either one run one task at a time.
 */
package fi.selbenix.common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.ExecutorService

/** Coroutine dispatchers over the [ExecutorPool] executors, and the main thread. */
object CoroutineContexts {
    val main = Dispatchers.Main
    val cpu = (ExecutorPool.cpuExecutor as ExecutorService).asCoroutineDispatcher()
    val cpuPool = (ExecutorPool.cpuPoolExecutor as ExecutorService).asCoroutineDispatcher()
    val fs = (ExecutorPool.fsExecutor as ExecutorService).asCoroutineDispatcher()
    val network = (ExecutorPool.networkCpuPool as ExecutorService).asCoroutineDispatcher()
}

/*
 * Shared executors: one posts to the main thread, the rest run background threads.
 */
package fi.selbenix.common

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object ExecutorPool {
    val uiExecutor: Executor = UiThreadExecutor

    val cpuExecutor: Executor = Executors.newSingleThreadExecutor()

    val cpuPoolExecutor: Executor = Executors.newCachedThreadPool()

    /**
     * One thread, so file tasks run in submitted order.
     */
    val fsExecutor: Executor = Executors.newSingleThreadExecutor()

    val networkCpuPool: Executor = Executors.newFixedThreadPool(10)
}

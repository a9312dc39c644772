/*
 * Wraps the UI executor as one shared Rx scheduler.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.ExecutorPool
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.schedulers.Schedulers

/**
 * Scheduler for UI thread.
 */
object UiScheduler {
    /**
     * Built once, on first use.
     */
    val scheduler: Scheduler = Schedulers.from(ExecutorPool.uiExecutor)
}

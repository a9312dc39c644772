package fi.selbenix.common.rx

import fi.selbenix.common.Log
import fi.selbenix.rxjava.functions.Consumer
import fi.selbenix.rxjava.plugins.RxJavaPlugins

object RxJavaUtils {
    // Route RxJava errors that occur after stream is disposed to this handler.
    fun setUndeliverableExceptionHandler() {
        try {
            val undeliverableExceptionHandler: (Throwable) -> Unit = { error ->
                Log.error { "RxJava UnDeliverableException: ${error.message}" }
            }
            // Replaces any handler already installed, and only the error message is logged, so
            // stack traces from late errors are lost.
            RxJavaPlugins.setErrorHandler(Consumer { undeliverableExceptionHandler(it) })
        } catch (exception: Throwable) {
            // Failing to install the handler is ignored.
        }
    }
}

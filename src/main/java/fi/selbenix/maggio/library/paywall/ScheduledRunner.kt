package fi.selbenix.maggio.library.paywall

/** Runs a function once after a delay in milliseconds. */
interface ScheduledRunner {
    fun schedule(delayMillis: Long, function: () -> Unit)
}

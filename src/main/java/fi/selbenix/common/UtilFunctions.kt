/*
 * Runs a block and returns its result, or null after any Throwable, logged by default.
 */
package fi.selbenix.common

inline fun <T> tryCatch(logError: Boolean = true, block: () -> T): T? {
    return try {
        block()
    } catch (e: Throwable) {
        if (logError) {
            Log.warn(e)
        }
        null
    }
}

package fi.selbenix.common

object DebugUtils {
    /** Logs the caller's stack, leaving out the given number of innermost frames. */
    @JvmStatic
    fun printStackTrace(skipFrames: Int) {
        Throwable().stackTrace.drop(skipFrames).forEach { frame -> Log.error("  at $frame") }
    }
}

package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.Log

/**
 * Warnings of the styling engine. Each warning carries the context keys pushed while a part is
 * being styled, then its own data.
 */
class StylingLog {
    private val contextStack = mutableListOf<Pair<String, Any?>>()

    fun addContextKey(key: String, value: Any?) {
        contextStack.add(key to value)
    }

    fun popContext() {
        contextStack.removeLastOrNull()
    }

    fun warn(message: String, exception: Throwable? = null, data: Map<String, Any?>? = null) {
        val context = (contextStack + data.orEmpty().toList()).joinToString { "${it.first}=${it.second}" }
        Log.warn(if (context.isEmpty()) message else "$message [$context]", exception)
    }
}

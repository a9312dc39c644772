/*
 * Gives Mustache a read-only view of a source map, never writing to its inherited HashMap storage.
 * containsKey and get resolve dotted keys through nested maps, and get wraps each value for JSON
 * output. size, isEmpty and containsValue also answer from the source map. entries, keys, values
 * and the remove methods use the inherited storage instead.
 */
package fi.selbenix.common.analytics.http

import com.samskivert.mustache.Mustache

internal class JsonificatorContext(private val sourceContext: Map<String, Any>) : HashMap<String, Any>() {
    private val sourceSize = sourceContext.size

    /**
     * A literal key such as "a.b" wins first. Otherwise each part must exist in turn: "user.id"
     * needs sourceContext["user"] to be a map containing "id". A null in the middle of the path
     * returns false, but a null final value still counts as present.
     */
    override fun containsKey(key: String): Boolean {
        val keyParts = key.split(".")

        if (sourceContext.containsKey(key)) {
            return true;
        }

        var context: Any = sourceContext
        for ((index, keyPart) in keyParts.withIndex()) {
            if (context !is Map<*, *>) {
                return false
            }

            if (!context.containsKey(keyPart)) {
                return false
            }

            if (index != keyParts.lastIndex) {
                context = context[keyPart] ?: return false
            }
        }

        return true
    }

    /**
     * A literal key with a non-null value is wrapped and returned at once. Otherwise the dotted
     * walk below runs.
     */
    override fun get(key: String): Any? {
        val value = sourceContext[key]

        if (value != null) {
            return wrapValue(value)
        }

        // Descends into nested maps; a non-map value keeps the lookup in the current map
        var context: Map<*, *>? = sourceContext
        var result: Any? = null
        for (keyPart in key.split(".")) {
            if (context != null) {
                result = context[keyPart]
                if (result is Map<*, *>) {
                    context = result
                }
            } else {
                result = null
            }
        }

        return wrapValue(result)
    }

    override fun getOrDefault(key: String, defaultValue: Any): Any {
        return super.getOrDefault(key, defaultValue)
    }

    override fun remove(key: String): Any? {
        return super.remove(key)
    }

    override fun remove(key: String, value: Any): Boolean {
        return super.remove(key, value)
    }

    /**
     * Lambdas and Booleans pass through unwrapped, so Mustache can still call lambdas and use
     * Booleans as section conditions. An iterable's wrapper still iterates its raw elements inside
     * a section.
     */
    private fun wrapValue(wrappedContent: Any?): Any? {
        if (wrappedContent == null) {
            return null
        }

        if (wrappedContent is Mustache.Lambda) {
            return wrappedContent
        }

        if (wrappedContent is Boolean) {
            return wrappedContent
        }

        if (wrappedContent is Iterable<*>) {
            return AnalyticsJsonWrapperArray(wrappedContent)
        }

        return AnalyticsJsonWrapper(wrappedContent)
    }

    // The following calls are explicit to ensure the content backing the custom structure is safe to return
    override val entries: MutableSet<MutableMap.MutableEntry<String, Any>>
        get() = super.entries
    override val keys: MutableSet<String>
        get() = super.keys
    /**
     * Reports the source map's size, consistent with isEmpty.
     */
    override val size: Int
        get() = sourceSize
    override val values: MutableCollection<Any>
        get() = super.values

    override fun isEmpty(): Boolean {
        return sourceContext.isEmpty()
    }

    override fun containsValue(value: Any): Boolean {
        return sourceContext.containsValue(value)
    }
}

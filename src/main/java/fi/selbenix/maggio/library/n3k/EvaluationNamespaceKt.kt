/*
 * Helpers for namespace maps: one copies a map, duplicating its MutableMapNamespace values, the
 * other turns key paths into nested maps through the recursive insertInto.
 */
@file:JvmName("EvaluationNamespaceKt")

package fi.selbenix.maggio.library.n3k

/**
 * Only MutableMapNamespace values are copied; all other values, plain nested maps included, are
 * shared with the source map.
 */
internal fun Map<String, Any?>.copyMutableMap(): Map<String, Any?> =
    mapValues { (_, value) ->
        when (value) {
            is MutableMapNamespace -> value.copy()
            else -> value
        }
    }

fun makeNamespaceMapWithStringListToAny(source: Map<List<String>, Any?>): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>()
    // Paths are applied in the source's iteration order, so [a] then [a, b] replaces the leaf at a
    // with a map holding b, while [a, b] then [a] overwrites that map.
    source.forEach { (keys, value) ->
        insertInto(map, keys, value)
    }
    return map
}

@Suppress("UNCHECKED_CAST")
private fun insertInto(map: MutableMap<String, Any?>, keys: List<String>, value: Any?) {
    // An empty key path inserts nothing.
    val firstKey = keys.firstOrNull() ?: return

    val remainingKeys = keys.drop(1)
    if (remainingKeys.isEmpty()) {
        map[firstKey] = value
        return
    }

    // An existing value that is not a mutable map is replaced by a new nested map
    (map[firstKey] as? MutableMap<String, Any?>)?.let {
        insertInto(it, remainingKeys, value)
        return
    }

    // No map exists at this key yet, so the rest of the path is built into a fresh one first.
    val intermediate = mutableMapOf<String, Any?>()
    insertInto(intermediate, remainingKeys, value)
    map[firstKey] = intermediate
}

package fi.selbenix.maggio.library.n3k

/**
 * A writable namespace split into read-only [constants] and local values.
 * Local values have first lookup priority; all newly applied values are
 * recorded locally.
 *
 * @see EvaluationNamespaceWritable.copy
 */
class SplitNamespace(
    val constants: EvaluationNamespace,
    localValues: Map<String, Any?> = emptyMap(),
) : EvaluationNamespaceWritable {
    private val localValues: MutableMap<String, Any?> = localValues.toMutableMap()

    override fun get(name: String): Any? {
        // With the elvis operator, a local value set to null does not hide a constant; the lookup
        // falls through to it.
        return localValues[name] ?: constants[name]
    }

    override fun set(
        name: String,
        value: Any?,
    ) {
        localValues[name] = value
    }

    /**
     * This is the backing map itself, so writes through it change this namespace.
     */
    val allLocalValues: MutableMap<String, Any?>
        get() = localValues

    fun putAll(values: Map<String, Any?>) {
        localValues.putAll(values)
    }

    /**
     * Writable constants are copied so the copy cannot write into this namespace's constants;
     * read-only constants are shared.
     */
    override fun copy(): SplitNamespace {
        return SplitNamespace(
            constants = if (constants is EvaluationNamespaceWritable) {
                (constants as EvaluationNamespaceWritable).copy()
            } else {
                constants
            },
            localValues = localValues.copyMutableMap(),
        )
    }
}

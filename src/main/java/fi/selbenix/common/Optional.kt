package fi.selbenix.common

data class Optional<T>(val value: T?) {

    /**
     * Computed once at construction; value is a val, so this never goes stale.
     */
    val hasValue = value != null

    /** The transformed value, or empty when this is empty or the transform gives null. */
    fun <R> map(transform: (T) -> R?): Optional<R> = Optional(value?.let(transform))

    companion object {

        fun <T> empty() = Optional<T>(null)
    }
}

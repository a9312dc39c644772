package fi.selbenix.common

data class Optional<T>(val value: T?) {

    /**
     * Computed once at construction; value is a val, so this never goes stale.
     */
    val hasValue = value != null

    companion object {

        fun <T> empty() = Optional<T>(null)
    }
}

package fi.selbenix.maggio.library.paywall

/** Where the paywall meter keeps its counts, one map per storage key. */
interface MeterDataStore {
    operator fun get(key: String): Map<String, Any>?
    operator fun set(key: String, content: Map<String, Any?>?)
}

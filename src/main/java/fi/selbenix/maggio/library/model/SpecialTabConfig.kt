/*
 * Immutable pair of an optional title and an integer pinning value.
 */
package fi.selbenix.maggio.library.model

data class SpecialTabConfig(val title: String?, val pinning: Int)

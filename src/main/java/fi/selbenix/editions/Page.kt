/*
 * Carries one batch of editions and whether another batch follows it.
 */
package fi.selbenix.editions

data class Page(
    val hasNext: Boolean,
    val editions: List<Edition>
)

/*
 * One titled group of editions for a year and an optional month.
 */
package fi.selbenix.maggio.library.ui.editions.product

import fi.selbenix.editions.Edition

data class EditionsSection(
    val title: String,
    val editions: List<Edition>,
    val year: Int,
    val month: Int?,
)

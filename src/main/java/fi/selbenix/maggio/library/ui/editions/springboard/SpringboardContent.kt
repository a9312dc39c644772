/*
 * Holds the editions for a springboard page and an optional editorial group.
 */
package fi.selbenix.maggio.library.ui.editions.springboard

import fi.selbenix.editions.Edition

data class SpringboardContent(
    val editions: List<Edition>,
    val editorialProductsContent: EditorialProductsContent?,
)

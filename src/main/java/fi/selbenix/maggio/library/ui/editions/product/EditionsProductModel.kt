/*
 * Holds the newest edition together with the editions grouped into sections.
 */
package fi.selbenix.maggio.library.ui.editions.product

import fi.selbenix.editions.Edition

data class EditionsProductModel(
    val latestEdition: Edition,
    val sections: List<EditionsSection>,
)

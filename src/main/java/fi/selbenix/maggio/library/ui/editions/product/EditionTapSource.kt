package fi.selbenix.maggio.library.ui.editions.product

import fi.selbenix.editions.Edition
import kotlinx.coroutines.flow.Flow

/** A view or adapter whose editions the user can tap. */
interface EditionTapSource {
    val editionTappedFlow: Flow<Edition>
}

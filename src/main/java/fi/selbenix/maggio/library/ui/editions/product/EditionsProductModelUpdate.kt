/*
 * Carries a product model that may be null; New and Update let receivers tell two kinds of change
 * apart.
 */
package fi.selbenix.maggio.library.ui.editions.product

sealed interface EditionsProductModelUpdate {
    val model: EditionsProductModel?

    data class New(override val model: EditionsProductModel?) : EditionsProductModelUpdate
    data class Update(override val model: EditionsProductModel?) : EditionsProductModelUpdate
}

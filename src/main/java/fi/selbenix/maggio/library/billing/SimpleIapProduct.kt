/*
 * Pairs a product id with that product's current purchase state.
 */
package fi.selbenix.maggio.library.billing

data class SimpleIapProduct(
    val id: String,
    val state: State
) {
    enum class State {
        PURCHASED,
        PURCHASING,
        PURCHASE_ERROR,
        UNKNOWN
    }
}

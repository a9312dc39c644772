/*
 * Delivers the catalog's product list asynchronously through a callback.
 */
package fi.selbenix.editions

interface EditionProductsProvider {
    fun products(callback: (List<EditionsProduct>) -> Unit)
}

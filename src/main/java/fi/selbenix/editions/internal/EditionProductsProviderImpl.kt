/*
 * Passes the editions database's product list to a callback. The lookup is launched on the main
 * coroutine scope, so the callback runs there rather than on the caller's stack.
 */
package fi.selbenix.editions.internal

import fi.selbenix.common.Scopes
import fi.selbenix.editions.EditionsProduct
import fi.selbenix.editions.EditionProductsProvider
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider
import kotlinx.coroutines.launch

internal class EditionProductsProviderImpl(
    internal val editionsDatabaseListProvider: EditionsDatabaseListProvider
) : EditionProductsProvider {
    override fun products(callback: (List<EditionsProduct>) -> Unit) {
        Scopes.main.launch {
            callback(editionsDatabaseListProvider.products())
        }
    }
}

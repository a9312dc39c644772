package fi.selbenix.editions.internal

import fi.selbenix.common.Scopes
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionProductsProvider
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider
import kotlinx.coroutines.launch

internal class EditionProductsProviderImpl(
    internal val editionsDatabaseListProvider: EditionsDatabaseListProvider
) : EditionProductsProvider {
    /**
     * The callback runs from a coroutine on Scopes.main once products() returns its list.
     */
    override fun products(callback: (List<Edition>) -> Unit) {
        Scopes.main.launch {
            callback(editionsDatabaseListProvider.products())
        }
    }
}

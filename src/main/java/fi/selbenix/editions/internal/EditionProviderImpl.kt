/*
 * Gives callback-based callers access to editions stored through EditionsDatabaseListProvider.
 * Single-edition and count lookups run in a coroutine on Scopes.main and pass the provider's
 * result to the callback once it returns. Paginated listing instead returns the provider's
 * Paginator directly.
 */
package fi.selbenix.editions.internal

import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionProvider
import fi.selbenix.editions.Paginator
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.launch

internal class EditionProviderImpl(
    private val editionsDatabaseListProvider: EditionsDatabaseListProvider
) : EditionProvider {

    override fun edition(id: UUID, callback: (Edition?) -> Unit) {
        Scopes.main.launch {
            val edition = editionsDatabaseListProvider.edition(id)
            callback.invoke(edition)
        }
    }

    override fun editionCounts(productTags: List<String>?, callback: (Map<String, Map<String, Int>>) -> Unit) {
        Scopes.main.launchWithOuterScope {
            val editionCounts = editionsDatabaseListProvider.editionCounts(productTags)
            callback.invoke(editionCounts)
        }
    }

    override fun editions(productTags: List<String>?, startPublicationDate: Date?, endPublicationDate: Date?, limit: Int?): Paginator {
        // No coroutine is started here: the filters and limit pass through unchanged, and paging
        // is driven through the returned Paginator.
        return editionsDatabaseListProvider.editions(productTags, startPublicationDate, endPublicationDate, limit)
    }
}

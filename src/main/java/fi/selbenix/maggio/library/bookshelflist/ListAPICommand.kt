/*
 * Lists the list API commands: starting an update, dropping an operation by id, item edits,
 * replacing items, and caching or reading string data.
 */
package fi.selbenix.maggio.library.bookshelflist

import java.util.UUID

internal sealed class ListAPICommand {
    object StartUpdate : ListAPICommand()

    data class RemoveOperation(val operationId: UUID) : ListAPICommand()

    data class Add(val itemId: String) : ListAPICommand()

    data class RemoveDelete(val itemId: String) : ListAPICommand()

    data class Delete(val itemId: String) : ListAPICommand()

    /**
     * Duplicate items collapse in this Set because ListAPIItem equality compares ids.
     */
    data class UpdateWithItems(val items: Set<ListAPIItem>) : ListAPICommand()

    data class SaveAdded(val itemId: String) : ListAPICommand()

    data class Cache(val data: String) : ListAPICommand()

    object ReadCache : ListAPICommand()
}

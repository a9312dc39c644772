package fi.selbenix.maggio.library.bookshelflist

/** The list's items as the server last told them, and the operations that still run. */
internal data class ListAPIState(
    val items: Set<ListAPIItem>,
    val pendingOperations: List<IdentifiableOperation>,
) {
    /** The items as they will be once the pending adds and deletes are done. */
    val computedItems: Set<ListAPIItem>
        get() = pendingOperations.fold(items) { items, pending ->
            when (val operation = pending.operation) {
                is Operation.Add -> items + ListAPIItem(operation.itemId)
                is Operation.Delete -> items - ListAPIItem(operation.itemId)
                Operation.GetAll -> items
            }
        }

    companion object {
        val empty = ListAPIState(emptySet(), emptyList())
    }
}

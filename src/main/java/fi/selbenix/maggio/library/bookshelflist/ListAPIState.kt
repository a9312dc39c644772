package fi.selbenix.maggio.library.bookshelflist

/** The list's items and the operations that still wait to run. */
internal data class ListAPIState(
    val items: Set<ListAPIItem>,
    val pendingOperations: List<IdentifiableOperation>,
)

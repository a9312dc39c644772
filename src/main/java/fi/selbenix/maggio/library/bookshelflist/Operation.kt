package fi.selbenix.maggio.library.bookshelflist

/** A request that the list service runs: add or delete one item, or fetch all lists. */
internal sealed class Operation {
    data class Add(val itemId: String) : Operation()
    data class Delete(val itemId: String) : Operation()
    object GetAll : Operation()
}

package fi.selbenix.maggio.library.bookshelflist

import java.util.UUID

internal data class IdentifiableOperation(val operation: Operation, val id: UUID) {
    // Two operations are considered the same when their ids match.
    override fun equals(other: Any?): Boolean = when (other) {
        is IdentifiableOperation -> other.id == this.id
        else -> false
    }

    /**
     * Hashes only the id, to stay consistent with the id-only equals.
     */
    override fun hashCode(): Int = id.hashCode()
}

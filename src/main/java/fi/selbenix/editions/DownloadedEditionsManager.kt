/*
 * Deletes downloaded editions: all at once, with a callback per removed id, or one by id, by
 * callback or by suspension.
 */
package fi.selbenix.editions

import java.util.UUID

interface DownloadedEditionsManager {
    fun deleteAllDownloadedEditions(onDeletedEdition: (UUID) -> Unit, completion: () -> Unit)

    fun deleteEdition(editionId: UUID, completion: () -> Unit)

    suspend fun deleteEditionAsync(editionId: UUID)
}

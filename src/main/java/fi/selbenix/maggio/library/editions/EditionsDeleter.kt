/*
 * Deletes a downloaded edition by id and then announces it on a shared flow.
 */
package fi.selbenix.maggio.library.editions

import fi.selbenix.common.Scopes
import fi.selbenix.editions.DownloadedEditionsManager
import fi.selbenix.editions.Edition
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class EditionsDeleter(
    private val downloadedEditionsManager: DownloadedEditionsManager,
) {

    /**
     * This flow has no replay or buffer, so an emission reaches only collectors subscribed at that
     * moment.
     */
    private val deletedEditionMutableFlow = MutableSharedFlow<Edition>()
    val deletedEditionFlow: SharedFlow<Edition> = deletedEditionMutableFlow.asSharedFlow()

    suspend fun deleteEdition(
        edition: Edition,
    ) {
        downloadedEditionsManager.deleteEditionAsync(edition.id)
        // The emit runs in its own coroutine on the main scope, so deleteEdition returns without
        // waiting for collectors.
        Scopes.main.launch {
            deletedEditionMutableFlow.emit(edition)
        }
    }
}

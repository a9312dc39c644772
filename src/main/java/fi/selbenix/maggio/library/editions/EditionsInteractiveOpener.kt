package fi.selbenix.maggio.library.editions

import fi.selbenix.common.Log
import fi.selbenix.editions.editionAsync
import fi.selbenix.maggio.library.Provider
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Opens an edition by its id at a page as a tap on it would: a downloaded edition opens, another
 * one starts downloading (and opens when done).
 */
class EditionsInteractiveOpener {
    suspend fun openEditionById(id: UUID, page: Int) {
        val standalone = suspendCoroutine<EditionsStandalone?> { continuation ->
            Provider.editionsStandalone.get { continuation.resume(it) }
        } ?: return
        val edition = standalone.editions.editionProvider?.editionAsync(id)
        if (edition == null) {
            Log.warn("No edition $id to open")
            return
        }
        standalone.editionTapHandler.handleTap(edition, page)
    }
}

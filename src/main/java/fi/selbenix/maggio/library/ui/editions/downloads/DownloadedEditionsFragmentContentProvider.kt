/*
 * Builds the list of downloaded editions, newest first, and publishes it through contentFlow. load
 * does the work, and init subscribes in the given scope to download progress and deletions so the
 * list reloads on its own. Collectors see only lists emitted after they start collecting.
 */
package fi.selbenix.maggio.library.ui.editions.downloads

import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.coroutines.withOuterScopeContext
import fi.selbenix.editions.editionAsync
import fi.selbenix.maggio.library.editions.EditionDownloadState
import fi.selbenix.maggio.library.editions.EditionsDeleter
import fi.selbenix.maggio.library.editions.EditionsDownloadCoordinator
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.editions.Edition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DownloadedEditionsFragmentContentProvider(
    private val editionsStandalone: EditionsStandalone,
    private val downloadCoordinator: EditionsDownloadCoordinator,
    private val editionsDeleter: EditionsDeleter,
    private val scope: CoroutineScope,
) {
    /**
     * No replay or buffer: a list emitted with no collector is dropped, and with collectors emit
     * suspends until each has received it.
     */
    private val contentMutableFlow = MutableSharedFlow<List<Edition>>()
    val contentFlow: SharedFlow<List<Edition>> = contentMutableFlow.asSharedFlow()

    init {
        // Any update with a COMPLETED entry reloads the whole list; while one completed entry
        // stays in the map, every later update reloads again.
        downloadCoordinator.activeDownloadsFlow
            .onEach { downloads ->
                // Update edition list when there are active downloads and at least one is complete
                if (downloads.isNotEmpty() && downloads.values.any {
                        it.state == EditionDownloadState.COMPLETED
                    }
                ) {
                    load()
                }
            }.launchIn(scope)

        // Each deletion event reloads, whichever edition was removed.
        editionsDeleter.deletedEditionFlow.onEach {
            load()
        }.launchIn(scope)
    }

    suspend fun load() {
        withOuterScopeContext(CoroutineContexts.main) {
            val editions = ArrayList<Edition>()
            editionsStandalone.editions.downloadedEditionsProvider.downloadedEditions().forEach { downloadedEdition ->
                editionsStandalone.editions.editionProvider?.editionAsync(downloadedEdition.id)?.let {
                    editions.add(it)
                }
            }
            // Newest date first.
            val sortedEditions = editions.sortedByDescending { it.date }
            contentMutableFlow.emit(sortedEditions)
        }
    }
}

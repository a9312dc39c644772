/*
 * Tracks edit mode and a set of selected editions, and deletes the selected ones. Every selection
 * change re-emits the same mutable set on selectedEditionsFlow from a coroutine, so collectors
 * read the set as it is then, not a snapshot. Entering or leaving edit mode clears the selection,
 * and an empty allEditions forces edit mode off.
 */
package fi.selbenix.maggio.library.ui.editions.downloads

import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.editions.EditionsDeleter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

@Suppress("LongParameterList")
internal class DeletionCoordinator(
    private val editionsDeleter: EditionsDeleter,
    private val scope: CoroutineScope,
) {
    var isInEditMode: Boolean = false
        /**
         * Changes come only from enableEditMode and disableEditMode; any assignment, even of the
         * current value, empties the selection and emits it.
         */
        private set(value) {
            field = value

            selectedEditions.clear()
            scope.launch { selectedEditionsMutableFlow.emit(selectedEditions) }
        }

    val selectedEditions: MutableSet<Edition> = mutableSetOf()
    private val selectedEditionsMutableFlow = MutableSharedFlow<Set<Edition>>()
    val selectedEditionsFlow = selectedEditionsMutableFlow.asSharedFlow()

    var allEditions: List<Edition> = emptyList()
        set(value) {
            field = value

            // An empty list leaves nothing to select, so edit mode is turned off, which also
            // clears the selection.
            if (value.isEmpty()) {
                disableEditMode()
            }
        }

    fun enableEditMode() {
        isInEditMode = true
    }

    fun disableEditMode() {
        isInEditMode = false
    }

    fun toggleEditionSelection(edition: Edition) {
        if (selectedEditions.contains(edition)) {
            selectedEditions.remove(edition)
        } else {
            selectedEditions.add(edition)
        }
        scope.launchWithOuterScope { selectedEditionsMutableFlow.emit(selectedEditions) }
    }

    fun toggleSelectAllEditions() {
        // Selects all only when nothing is selected; with any selection, even every edition, it
        // clears instead.
        if (selectedEditions.isEmpty()) {
            selectedEditions.addAll(allEditions)
        } else {
            selectedEditions.clear()
        }
        scope.launchWithOuterScope { selectedEditionsMutableFlow.emit(selectedEditions) }
    }

    fun deleteSelectedEditions() {
        // Copies the selection first, so toggles made while deletions run don't change which
        // editions are deleted; the selection itself is left as it is.
        val editionsToDelete = selectedEditions.toSet()
        scope.launchWithOuterScope {
            editionsToDelete.forEach { editionsDeleter.deleteEdition(it) }
        }
    }
}

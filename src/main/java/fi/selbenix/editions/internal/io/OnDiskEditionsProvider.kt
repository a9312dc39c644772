/*
 * Tracks which editions are stored on disk by scanning a cache directory of per-edition folders
 * named by UUID, and publishes the result as a StateFlow. refreshIssues scans the disk on the
 * background dispatcher, then swaps in the new map on the main dispatcher and publishes only when
 * membership or readiness changed. updateOnDiskStateForIssue applies single-edition changes on the
 * main thread and publishes every time. The map mutableOnDiskEditions is only written after an
 * assertMainThread check, and onDiskEditions hands out a copy of it.
 */
package fi.selbenix.editions.internal.io

import android.content.Context
import fi.selbenix.common.Assertions
import fi.selbenix.common.Helpers
import fi.selbenix.common.Scopes
import fi.selbenix.common.StorageOption
import fi.selbenix.common.coroutines.withOuterScopeContext
import fi.selbenix.editions.internal.util.DataStorage
import java.io.File
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class OnDiskEditionsProvider(private val context: Context,
                                      mainExecutor: Executor,
                                      backgroundExecutor: Executor,
                                      private val storageLocation: StorageOption) {

    /**
     * During a refresh, downloadDate comes from the edition folder's last-modified time, and
     * readiness from a marker entry inside that folder.
     */
    data class OnDiskData(val editionId: UUID, var isReadyToBePreparedForPresentation: Boolean, var downloadDate: Date?)

    private val backgroundExecutorDispatcher = backgroundExecutor.asCoroutineDispatcher()
    private val mainExecutorDispatcher = mainExecutor.asCoroutineDispatcher()

    private val onDiskEditionsMutableStateFlow = MutableStateFlow(listOf<OnDiskData>())
    private val onDiskEditionFlow : StateFlow<List<OnDiskData>> = onDiskEditionsMutableStateFlow.asStateFlow()

    suspend fun refresh() {
        withContext(backgroundExecutorDispatcher) {
            refreshIssues()
        }
    }

    /**
     * The scan itself still runs on the background dispatcher inside refreshIssues; completion
     * runs on Scopes.main only after the new map has been swapped in.
     */
    fun refresh(completion: () -> Unit) {
        Scopes.main.launch {
            refreshIssues()
            completion()
        }
    }

    /**
     * Returns the names of all subdirectories, skipping plain files; yields an empty list when the
     * directory is null, missing or cannot be listed.
     */
    private fun onDiskIssueGuids(issuesCacheDirectory: File?): List<String> {
        val guids: MutableList<String> = emptyList<String>().toMutableList()

        if (issuesCacheDirectory != null && issuesCacheDirectory.exists()) {
            issuesCacheDirectory.listFiles()?.let { files ->
                val guidDirectories = files.filter { it.isDirectory }
                guids.addAll(guidDirectories.map { it.name })
            }
        }
        return guids
    }

    private fun publishOnDiskEditions() {
        onDiskEditionsMutableStateFlow.value = mutableOnDiskEditions.values.toList()
    }

    /**
     * Same scan, but keeps only folders that contain an entry named
     * readyToBePreparedForPresentation, whether file or directory.
     */
    private fun readyToBePreparedForPresentationGuids(issuesCacheDirectory: File?): List<String> {
        val guids: MutableList<String> = emptyList<String>().toMutableList()

        if (issuesCacheDirectory != null && issuesCacheDirectory.exists()) {
            issuesCacheDirectory.listFiles()?.let { files ->
                val guidDirectories = files.filter {
                    it.isDirectory && File(it, "readyToBePreparedForPresentation").exists()
                }
                guids.addAll(guidDirectories.map { it.name })
            }
        }
        return guids
    }

    private suspend fun refreshIssues() {
        withOuterScopeContext(backgroundExecutorDispatcher) {
            val issuesCacheDirectory = DataStorage.issuesCacheDir(context, storageLocation)

            val availableIssues = onDiskIssueGuids(issuesCacheDirectory)
                .mapNotNull { guid ->
                    val uuid = try {
                        // A folder whose name is not a UUID is deleted from disk and dropped from
                        // the result.
                        UUID.fromString(guid)
                    } catch (e: Exception) {
                        issuesCacheDirectory?.let { Helpers.deleteDirectory(File(it, guid)) }
                        null
                    }
                    uuid?.let { Pair(guid, uuid) }
                }

            val readyToBePreparedForPresentationGuids = readyToBePreparedForPresentationGuids(issuesCacheDirectory).toSet()

            val onDiskIssues = (availableIssues.map { (guid, uuid) ->
                val readyToBePrepared = readyToBePreparedForPresentationGuids.contains(guid)
                // If the folder has vanished, lastModified returns 0 and the date becomes the
                // epoch.
                val downloadDate = Date(File(issuesCacheDirectory, guid).lastModified())

                uuid to OnDiskData(uuid, readyToBePrepared, downloadDate)
            }).toMap().toMutableMap()

            // The map swap and the change check run on the main dispatcher, matching
            // updateOnDiskStateForIssue.
            withOuterScopeContext(mainExecutorDispatcher)  {
                Assertions.assertMainThread()

                val previousOnDisk = mutableOnDiskEditions
                mutableOnDiskEditions = onDiskIssues

                // Publish only when an edition was added, removed or changed its readiness
                for ((uuid, isOnDisk) in previousOnDisk) {
                    // The first loop catches removed editions and readiness changes; the second
                    // catches additions. Example: previous {A ready=false} and new {A ready=true}
                    // publishes in the first loop; previous {A} and new {A, B} publishes in the
                    // second. A change in downloadDate alone publishes nothing, though the new map
                    // is still stored.
                    val onDisk = onDiskIssues[uuid]?.isReadyToBePreparedForPresentation
                    if (onDisk == null || onDisk != isOnDisk.isReadyToBePreparedForPresentation) {
                        publishOnDiskEditions()
                        return@withOuterScopeContext
                    }
                }

                for ((uuid, isOnDisk) in onDiskIssues) {
                    val onDisk = previousOnDisk[uuid]?.isReadyToBePreparedForPresentation
                    if (onDisk == null || onDisk != isOnDisk.isReadyToBePreparedForPresentation) {
                        publishOnDiskEditions()
                        return@withOuterScopeContext
                    }
                }
            }
        }
    }

    private var mutableOnDiskEditions: MutableMap<UUID, OnDiskData> = mutableMapOf()

    /**
     * This is a copy of the map, but it holds the same OnDiskData instances; later updates
     * replace those instances rather than changing them.
     */
    val onDiskEditions: Map<UUID, OnDiskData>
        get() = mutableOnDiskEditions.toMap()

    fun getOnDiskEditionFlow() = onDiskEditionFlow

    /**
     * Expects the main thread. A known edition is copied before changes, so OnDiskData instances
     * already published are never mutated.
     */
    fun updateOnDiskStateForIssue(issueId: UUID, isOnDisk: Boolean, isReadyToBePreparedForPresentation: Boolean, downloadDate: Date?) {
        Assertions.assertMainThread()

        if (isOnDisk) {
            var onDiskEdition = mutableOnDiskEditions[issueId]?.copy()
            if (onDiskEdition == null) {
                onDiskEdition = OnDiskData(issueId, isReadyToBePreparedForPresentation, downloadDate)
            }
            mutableOnDiskEditions[issueId] = onDiskEdition
            onDiskEdition.isReadyToBePreparedForPresentation = isReadyToBePreparedForPresentation

            // An existing date is kept when both dates are set; a null argument clears it, and a
            // new date only fills an empty one. Example: stored 3 May, passed 9 May keeps 3 May.
            if (onDiskEdition.downloadDate == null || downloadDate == null) {
                onDiskEdition.downloadDate = downloadDate
            }
        } else {
            // Removing an unknown id still publishes an unchanged list.
            mutableOnDiskEditions.remove(issueId)
        }

        publishOnDiskEditions()
    }

}

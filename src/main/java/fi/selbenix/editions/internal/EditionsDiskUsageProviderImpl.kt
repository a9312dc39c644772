/*
 * Measures the disk space used by downloaded editions in the issues cache directory chosen by the
 * storage option. Each public method moves the work onto the background executor and sums folder
 * sizes with Helpers.getFolderSize. It then posts the byte count back through the main-thread
 * executor, so callers are called back on the main thread. A null cache directory or a missing
 * edition folder reports zero rather than failing.
 */
package fi.selbenix.editions.internal

import android.content.Context
import fi.selbenix.common.Helpers
import fi.selbenix.common.StorageOption
import fi.selbenix.editions.EditionsDiskUsageProvider
import fi.selbenix.editions.internal.util.DataStorage
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor

internal class EditionsDiskUsageProviderImpl(
    private val context: Context,
    private val storageLocation: StorageOption,
    private val mainThreadExecutor: Executor,
    private val backgroundExecutor: Executor
) : EditionsDiskUsageProvider {

    override fun diskUsageByDownloadedEdition(editionId: UUID, callback: (Long) -> Unit) {
        backgroundExecutor.execute {
            diskUsageByDownloadedEditionOnBackground(editionId, callback)
        }
    }

    private fun diskUsageByDownloadedEditionOnBackground(editionId: UUID, callback: (Long) -> Unit) {
        val subdirectory = DataStorage.issuesCacheDir(context, storageLocation)
        val diskPaths = onDiskEditionPaths(subdirectory)
        // The match is a substring test on the full absolute path, so the first subdirectory whose
        // path contains the UUID's string form is used, for example a folder named after that
        // UUID.
        val path = diskPaths.find { it.contains(editionId.toString()) }
        if (path != null) {
            val size = Helpers.getFolderSize(File(path))
            reportDiskUsage(callback, size)
        } else {
            reportDiskUsage(callback, 0)
        }
    }

    /**
     * Callback in main thread with disk usage byte count
     */
    private fun reportDiskUsage(callback: (Long) -> Unit, bytes: Long): Unit =
        mainThreadExecutor.execute {
            callback(bytes)
        }

    private fun onDiskEditionPaths(subdirectory: File?): List<String> {
        return if (subdirectory != null && subdirectory.exists()) {
            // listFiles can return null, for instance on an I/O error, and orEmpty turns that into
            // no paths; plain files are dropped so only edition folders remain.
            subdirectory.listFiles().orEmpty().filter {
                it.isDirectory
            }.map {
                it.absolutePath
            }
        } else {
            emptyList()
        }
    }

    override fun totalDiskUsageByDownloadedEditionsInBytes(callback: (Long) -> Unit) {
        backgroundExecutor.execute {
            totalDiskUsageOnBackground(callback)
        }
    }

    private fun totalDiskUsageOnBackground(callback: (Long) -> Unit) {
        val subdirectory = DataStorage.issuesCacheDir(context, storageLocation)
        // Unlike the per-edition path, no exists() check is made here, so any non-null directory
        // is handed to getFolderSize.
        if (subdirectory != null) {
            val size = Helpers.getFolderSize(subdirectory)
            reportTotalDiskUsage(callback, size)
        } else {
            reportTotalDiskUsage(callback, 0)
        }
    }

    /**
     * Callback in main thread with disk usage byte count
     */
    private fun reportTotalDiskUsage(callback: (Long) -> Unit, bytes: Long): Unit =
        mainThreadExecutor.execute {
            callback(bytes)
        }
}

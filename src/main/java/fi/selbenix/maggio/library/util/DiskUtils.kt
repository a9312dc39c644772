/*
 * Reports storage sizes in whole mebibytes for either the external storage directory or the user
 * data directory. Each public method builds a fresh StatFs through getStats and multiplies block
 * counts by the block size.
 */
package fi.selbenix.maggio.library.util

import android.os.Environment
import android.os.StatFs

internal object DiskUtils {
    fun freeSpace(external: Boolean = false): Int {
        val stats = getStats(external)
        // The block count is widened to Long before multiplying so the byte total cannot overflow
        // Int. Integer division truncates, so 1,572,864 bytes reports as 1.
        return ((stats.availableBlocks.toLong() * stats.blockSize) / MEGABYTE).toInt()
    }

    fun totalSpace(external: Boolean = false): Int {
        val stats = getStats(external)
        return ((stats.blockCount.toLong() * stats.blockSize) / MEGABYTE).toInt()
    }

    fun usedSpace(external: Boolean = false): Int {
        val stats = getStats(external)
        val total = stats.blockCount.toLong() * stats.blockSize
        val free = stats.availableBlocks.toLong() * stats.blockSize
        // Used space is total minus the blocks available to the app, so reserved blocks count as
        // used.
        return ((total - free) / MEGABYTE).toInt()
    }

    private const val MEGABYTE = 1024L * 1024L

    private fun getStats(external: Boolean): StatFs {
        val path = if (external) {
            Environment.getExternalStorageDirectory().absolutePath
        } else {
            // Without external, the figures describe the partition holding the user data
            // directory.
            Environment.getDataDirectory().absolutePath
        }
        return StatFs(path)
    }
}

/** The file's file:// URL (FileExtensionsKt.toFileUrl). */
fun java.io.File.toFileUrl(): String = FileExtensionsKt.toFileUrl(this)

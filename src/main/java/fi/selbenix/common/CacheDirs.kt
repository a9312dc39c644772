package fi.selbenix.common

import android.content.Context
import android.os.StatFs
import java.io.File

/** The cache folder of the given name inside the app's cache dir, created when missing. */
fun cacheDir(context: Context, name: String): File = File(context.applicationContext.cacheDir, name).apply { mkdirs() }

/** The folder that Picasso's own disk cache used. */
fun legacyCacheDir(context: Context): File = File(context.applicationContext.cacheDir, "picasso-cache")

/** 2% of the folder's file system, kept between 5 and 50 MB. */
fun calculateDiskCacheSize(dir: File): Long {
    val size = try {
        val stat = StatFs(dir.absolutePath)
        stat.blockCountLong * stat.blockSizeLong / 50
    } catch (e: IllegalArgumentException) {
        MIN_DISK_CACHE_SIZE
    }
    return size.coerceIn(MIN_DISK_CACHE_SIZE, MAX_DISK_CACHE_SIZE)
}

private const val MIN_DISK_CACHE_SIZE = 5L * 1024 * 1024
private const val MAX_DISK_CACHE_SIZE = 50L * 1024 * 1024

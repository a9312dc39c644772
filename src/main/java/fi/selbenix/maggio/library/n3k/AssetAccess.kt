/*
 * Wraps three name-based lookups (raw data bytes, font files and drawables) behind one object. The
 * factories either bind an AssetPack's lookups directly or put each lookup behind its own LruCache
 * through memoized.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.drawable.Drawable
import android.util.LruCache
import fi.selbenix.maggio.library.assetpacks.AssetPack
import java.io.File

data class AssetAccess(
    private val dataForFile: (String) -> ByteArray?,
    private val fontFile: (String) -> File?,
    private val loadImage: (String) -> Drawable?
) {
    fun data(name: String): ByteArray? = dataForFile(name)

    fun font(name: String): File? = fontFile(name)

    fun image(name: String): Drawable? = loadImage(name)

    companion object {
        @JvmStatic
        internal fun newWithAssetPack(assetPack: AssetPack): AssetAccess {
            return AssetAccess(assetPack::getDataFile, assetPack::fontFile, assetPack::getDrawable)
        }

        @JvmStatic
        internal fun newCachingWithAssetPack(assetPack: AssetPack): AssetAccess {
            // Each cache uses LruCache's default per-entry size, so it holds at most 20 names
            // before evicting the least recently used one.
            val dataCache = LruCache<String, ByteArray>(20)
            val fontCache = LruCache<String, File>(20)
            val imageCache = LruCache<String, Drawable>(20)
            return AssetAccess(
                dataCache.memoized(assetPack::getDataFile),
                fontCache.memoized(assetPack::fontFile),
                imageCache.memoized(assetPack::getDrawable)
            )
        }
    }
}

/**
 * Returns the cached value when one is present. Otherwise it calls function and caches only a
 * non-null result, so a missing name is looked up again on every call.
 */
fun <V : Any> LruCache<String, V>.memoized(function: (String) -> V?): (String) -> V? {
    return { key ->
        this[key] ?: function(key)?.also { put(key, it) }
    }
}

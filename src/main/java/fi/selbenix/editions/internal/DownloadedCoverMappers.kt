package fi.selbenix.editions.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import fi.selbenix.common.IntSize
import fi.selbenix.common.rx.URLDownloadMemoryResponse
import fi.selbenix.rxjava.functions.Function
import java.util.UUID

/**
 * Decodes a downloaded cover. The bytes replace the cached cover when they are bigger than it
 * (cachedSize), so the cache keeps the largest cover seen.
 */
internal class DownloadedCoverMapper(
    private val cachedSize: IntSize?,
    private val coverProvider: CoverProvider,
    private val editionId: UUID,
) : Function<URLDownloadMemoryResponse, Bitmap> {
    override fun apply(response: URLDownloadMemoryResponse): Bitmap {
        val bytes = checkedBytes(response)
        val options = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.RGB_565 }
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            ?: throw Exception("cover of $editionId can't be decoded")
        if (cachedSize == null || bitmap.width > cachedSize.width || bitmap.height > cachedSize.height) {
            coverProvider.cache.saveCoverForEdition(editionId, bytes)
        }
        return bitmap
    }
}

/** Stores the downloaded cover bytes in the cache and hands them on. */
internal class DownloadedCoverBytesMapper(
    private val coverProvider: CoverProvider,
    private val editionId: UUID,
) : Function<URLDownloadMemoryResponse, ByteArray> {
    override fun apply(response: URLDownloadMemoryResponse): ByteArray =
        checkedBytes(response).also { coverProvider.cache.saveCoverForEdition(editionId, it) }
}

private fun checkedBytes(response: URLDownloadMemoryResponse): ByteArray {
    if (response.statusCode !in 200..299 || response.bytes.isEmpty()) {
        throw Exception("cover download failed with status ${response.statusCode}")
    }
    return response.bytes
}

/*
 * Downloads the photos and other assets an article references and stores each one in the news
 * cache, keyed by the article identification and the exact URL that was requested. Gallery photos
 * come first: each is fetched, then decoded on the CPU pool only far enough to get its pixel size,
 * and saved with that size. The article's asset list follows, and those entries are saved without
 * a size. Requests run one at a time on the network context, and any result that is not Ok is
 * skipped without an error.
 */
package fi.selbenix.maggio.library.news.cache

import android.content.Context
import android.graphics.BitmapFactory
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.IntSize
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsNetworking
import fi.selbenix.maggio.library.news.NewsNetworkingResult
import fi.selbenix.maggio.library.news.model.NewsPhoto
import kotlinx.coroutines.withContext
import java.net.URL

class SingleArticleAssetsSaver(
    context: Context,
    private val newsCache: NewsCache,
    private val newsNetworking: NewsNetworking
) {

    /**
     * Computed once when the saver is built and reused as the bound for every scaled photo
     * request.
     */
    private val maxScreenSize = SingleArticleAssetsSaverKt.maxScreenSizeForNewsCache(context)

    private fun photoUrl(photo: NewsPhoto): String {
        // Photos that cannot be scaled are fetched at their original URL; the rest request a
        // FIT-mode version sized to the screen bound at dpr 1.
        if (!photo.canScale) {
            return photo.url
        }

        return ScaledImageUrlProvider.scaledImageUrl(
            photo.url,
            targetSize = maxScreenSize,
            dpr = 1,
            mode = ScaledImageUrlProvider.ScaledImageMode.FIT
        )
    }

    private fun ByteArray.readImageSize(): IntSize? {
        val options = BitmapFactory.Options()
        // Reads only the image header, so no pixel memory is allocated; when the bytes cannot be
        // decoded, outWidth and outHeight stay -1 and the size is null.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(this, 0, size, options)

        val width = options.outWidth
        val height = options.outHeight
        if (width == -1 || height == -1) {
            return null
        }
        return IntSize(width, height)
    }

    suspend fun cache(
        article: NewsArticleFeedArticle,
        identification: NewsArticleIdentification
    ) {
        val photoUrlStrings: MutableList<String> = mutableListOf()

        // Only gallery photos that have a local name are cached
        article.photoGalleries?.flatten()?.forEach { photo ->
            if (photo.localName != null) {
                photoUrlStrings.add(photoUrl(photo))
            }
        }

        for (url in photoUrlStrings) {
            withContext(CoroutineContexts.network) {
                val result = newsNetworking.fetchAsset(url)
                if (result is NewsNetworkingResult.Ok) {
                    // The stream is read in full and closed by use before leaving the network
                    // context, then paired with its MIME type.
                    result.content.use { it.readBytes() } to result.mimeType
                } else {
                    null
                }
            }?.let { (data, mimeType) ->
                val imageSize = withContext(CoroutineContexts.cpuPool) {
                    data.readImageSize()
                }
                newsCache.saveAsset(
                    articleId = identification,
                    assetUrl = URL(url),
                    contentType = mimeType,
                    imageSize = imageSize,
                    data = data
                )
            }
        }

        // A null asset list becomes empty, so nothing further is fetched.
        val assetsUrlStrings: List<String> = article.assets?.map { it.url }.orEmpty()

        for (url in assetsUrlStrings) {
            withContext(CoroutineContexts.network) {
                val result = newsNetworking.fetchAsset(url)
                if (result is NewsNetworkingResult.Ok) {
                    result.content.use { it.readBytes() } to result.mimeType
                } else {
                    null
                }
            }?.let { (data, mimeType) ->
                newsCache.saveAsset(
                    articleId = identification,
                    assetUrl = URL(url),
                    contentType = mimeType,
                    imageSize = null,
                    data = data
                )
            }
        }
    }
}

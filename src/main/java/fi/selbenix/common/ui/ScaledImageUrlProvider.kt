package fi.selbenix.common.ui

import androidx.collection.LruCache
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.QueryKeyValuePair
import fi.selbenix.common.extensions.queryParams
import fi.selbenix.common.networking.NetworkUtils
import java.net.MalformedURLException
import java.net.URL

/**
 * A provider for storing and fetching scaled image URLs. The scaling parameters are added to the image URLs as
 * additional parameters. In order to get the correct image size for a view, use this class with a LayoutListener or
 * OnPreDrawListener depending on the use case.
 */

object ScaledImageUrlProvider {
    data class CoverUrlCacheKey(
        val imageUrl: String,
        val width: Int,
        val height: Int,
        val mode: ScaledImageMode,
        val dpr: Int,
    )

    /**
     * @property CROP scaled image is cropped to fit the required size
     * @property FIT scaled image is contained within the required size
     * @property STRETCH scaled image is stretched to fit the required size
     */
    enum class ScaledImageMode {
        CROP,
        FIT,
        STRETCH;

        /**
         * Lowercase names written as the mode query value.
         */
        internal val modeString: String
            get() = when (this) {
                CROP -> "crop"
                FIT -> "fit"
                STRETCH -> "stretch"
            }
    }

    /**
     * Holds at most 1024 entries; the least recently used URLs are evicted first.
     */
    private val urlCache = LruCache<CoverUrlCacheKey, String>(1024)

    fun scaledImageUrl(
        imageUrl: String,
        targetSize: IntSize,
        dpr: Int,
        mode: ScaledImageMode = ScaledImageMode.STRETCH,
        centerX: Float? = null,
        centerY: Float? = null
    ): String {
        return scaledImageUrl(imageUrl, targetSize.width, targetSize.height, mode, dpr, centerX, centerY)
    }

    /**
     * Adds relevant query parameters to image URL. Warning: uses hard coded parameter names.
     *
     * @param [imageUrl] image url
     * @param [width] maximum width of image to return
     * @param [height] maximum height of image to return
     * @param [mode] resize mode, crop, fit or stretch
     * @param [dpr] target device pixel ratio
     * @param [centerX] x coordinate of the center point
     * @param [centerY] y coordinate of the center point
     *
     * The result looks like one of the following:
     * https://example.com:8080/content/some-image.jpg?width=123&height=567&dpr=2&mode=crop
     * https://example.com:8080/content/some-image.jpg?center-x=0.6&center-y=0.7&width=123&height=567&dpr=1&mode=crop
     */
    fun scaledImageUrl(
        imageUrl: String,
        width: Int,
        height: Int,
        mode: ScaledImageMode = ScaledImageMode.STRETCH,
        dpr: Int,
        centerX: Float? = null,
        centerY: Float? = null
    ): String {
        val imageUrlWithCenterPoint = centeredImageUrl(imageUrl, centerX, centerY)
        // Keyed on the centered URL, so different center points are cached separately, and a cache
        // hit skips URL parsing entirely.
        val key = CoverUrlCacheKey(imageUrl = imageUrlWithCenterPoint, width, height, mode, dpr)
        urlCache.get(key)?.let {
            return it
        }
        val url = try {
            URL(imageUrlWithCenterPoint)
        } catch (e: MalformedURLException) {
            Log.error(e)
            // An unparseable URL is logged and returned without scaling parameters, and nothing is
            // cached for it.
            return imageUrlWithCenterPoint
        }
        val queryParams = queryParamsByModifyingOriginalParams(url, width, height, dpr, mode)
        val queryString = NetworkUtils.queryStringFromQueryParams(queryParams)
        val replacedUrl = url.urlStringByReplacingQuery(queryString)
        urlCache.put(key, replacedUrl)
        return replacedUrl
    }

    private fun URL.centeredQueryParamsByModifyingOriginalParams(centerX: Float, centerY: Float): List<QueryKeyValuePair> {
        // Dropping earlier center values lets an already centered URL be centered again without
        // duplicate keys.
        val currentQueryParams = queryParams().let { queryParams ->
            queryParams.filterNot { it.key == "center-x" || it.key == "center-y" }
        }
        // Float.toString renders 0.6f as "0.6", matching the documented form.
        return currentQueryParams + QueryKeyValuePair("center-x", centerX.toString()) +
            QueryKeyValuePair("center-y", centerY.toString())
    }

    private fun queryParamsByModifyingOriginalParams(
        url: URL,
        width: Int,
        height: Int,
        dpr: Int,
        mode: ScaledImageMode
    ): List<QueryKeyValuePair> {
        // Existing width, height, dpr and mode are dropped so the new values replace them, and other
        // parameters keep their order ahead of the appended ones.
        val currentQueryParams = url.queryParams().let { queryParams ->
            queryParams.filterNot { it.key == "width" || it.key == "height" || it.key == "dpr" || it.key == "mode" }
        }
        return currentQueryParams +
            QueryKeyValuePair("width", width.toString()) +
            QueryKeyValuePair("height", height.toString()) +
            QueryKeyValuePair("dpr", dpr.toString()) +
            QueryKeyValuePair("mode", "${mode.modeString}")
    }

    private fun URL.urlStringByReplacingQuery(queryString: String): String {
        val urlString = toString()
        return query?.takeIf { it.isNotBlank() }?.let {
            // Replaces every occurrence of the old query text anywhere in the full URL string;
            // with no query, or a blank one, the new query is appended after '?'.
            urlString.replace(it, queryString)
        } ?: "$urlString?$queryString"
    }

    fun centeredImageUrl(imageUrl: String, centerX: Float? = null, centerY: Float? = null): String {
        // Both coordinates are required, and if either is null the URL is returned unchanged.
        if (centerX != null && centerY != null) {
            val url = try {
                URL(imageUrl)
            } catch (e: MalformedURLException) {
                Log.error(e)
                return imageUrl
            }
            val queryParams = url.centeredQueryParamsByModifyingOriginalParams(centerX, centerY)
            val queryString = NetworkUtils.queryStringFromQueryParams(queryParams)

            return url.urlStringByReplacingQuery(queryString)
        }

        return imageUrl
    }
}

/*
 * Builds scaled image URLs for news display images according to each image's size parameters.
 * Screen-sized images are fitted into a square whose side is the longer screen side and cropped,
 * layout-sized images use their own size and mode, and unsized ones keep their URL unchanged.
 * Every scaled size is rounded up before it reaches the scaled URL maker, which yields null when
 * no URL can be built.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.common.IntSize
import fi.selbenix.common.appconfig.n3k.ImageNode
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.n3k.DisplayItem
import fi.selbenix.maggio.library.n3k.Size
import java.net.URL

class News3000ImageURLMaker(
    private val scaledURLMaker: ScaledURLMaker = ScaledURLMaker.default,
    screenSize: Size,
    private val screenScale: Int,
) {
    /**
     * Kept square so that rotation does not change the result: a 1080 by 1920 screen becomes 1920
     * by 1920.
     */
    private var screenSize =
        screenSize.let { size ->
            val side = Math.max(size.width, size.height)
            Size(side, side)
        }

    fun urlForImage(newsImage: DisplayItem.Image): URL? {
        return newsImage.url?.let { url ->
            when (newsImage.sizeParameters) {
                ImageNode.SizeParameters.SCREEN ->
                    makeUrl(
                        url,
                        newsImage.size.aspectFitInEnclosing(this.screenSize),
                        screenScale,
                        ScaledImageUrlProvider.ScaledImageMode.CROP)
                ImageNode.SizeParameters.LAYOUT ->
                    this.layoutUrl(url, newsImage.size, screenScale, newsImage.mode.getScaledImageMode())
                ImageNode.SizeParameters.NONE -> url
            }
        }
    }

    /**
     * Only SCREEN images made after this call see the new size; it is squared the same way as at
     * construction.
     */
    fun updateScreenSize(size: Size) {
        screenSize = Math.max(size.width, size.height).let { side -> Size(side, side) }
    }

    fun layoutUrl(image: DisplayItem.Image, layoutScale: Int, fit: ScaledImageUrlProvider.ScaledImageMode): URL? =
        image.url?.let { url ->
            layoutUrl(url, image.size, layoutScale, fit)
        }

    private fun layoutUrl(
        url: URL,
        layoutSize: Size,
        layoutScale: Int,
        imageMode: ScaledImageUrlProvider.ScaledImageMode,
    ): URL? = makeUrl(url, layoutSize, layoutScale, imageMode)

    private fun makeUrl(
        url: URL,
        size: Size,
        screenScale: Int,
        mode: ScaledImageUrlProvider.ScaledImageMode,
    ): URL? = scaledURLMaker.call(url, size.rounded(Size.RoundMode.UP), screenScale, mode)

    data class ScaledURLMaker(val call: (URL, Size, Int, ScaledImageUrlProvider.ScaledImageMode) -> URL?) {
        companion object {
            val default =
                ScaledURLMaker { url, size, scale, mode ->
                    try {
                        // Any exception while building the scaled URL, such as a malformed result,
                        // gives null instead of propagating.
                        URL(
                            ScaledImageUrlProvider.scaledImageUrl(
                                url.toString(),
                                IntSize(size.width.toInt(), size.height.toInt()),
                                scale,
                                mode))
                    } catch (e: Exception) {
                        null
                    }
                }
        }
    }
}

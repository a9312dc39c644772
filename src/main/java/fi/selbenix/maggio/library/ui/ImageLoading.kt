@file:JvmName("ImageLoading")

package fi.selbenix.maggio.library.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.InsetDrawable
import android.widget.ImageView
import com.squareup.picasso.Picasso
import fi.selbenix.common.IntSize
import fi.selbenix.common.rx.success
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.CompatUtils
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.PicassoHolder
import fi.selbenix.maggio.reader.util.DisplayResolution

/**
 * Helper function for loading images into an [ImageView] using [Picasso] with automatic
 * placeholder and error drawables.
 */
fun loadImageWithPlaceholders(url: String, imageView: ImageView) {
    PicassoHolder.picasso.success { picasso ->
        picasso.load(url)
            .config(Bitmap.Config.RGB_565)
            .placeholder(R.drawable.image_loading_indicator)
            .error(R.drawable.image_loading_error)
            .into(imageView)
    }
}

/**
 * Helper function for loading images into an [ImageView] using [Picasso] with automatic
 * placeholder and error drawables. The loading indicator drawable is centered in the given
 * image size area.
 */
fun loadImageWithPlaceholders(resources: Resources, url: String, size: IntSize, imageView: ImageView) {
    // If the indicator cannot be resolved, nothing is loaded and the ImageView is left unchanged.
    val imageResource =
        CompatUtils.getDrawableCompat(
            resources,
            R.drawable.image_loading_indicator
        )
            ?: return

    // Apply insets to the loading indicator drawable so that it becomes placed into the
    // correct position.
    val placeholderDrawable =
        InsetDrawable(
            imageResource,
            size.width / 2 - imageResource.intrinsicWidth / 2, size.height / 2 - imageResource.intrinsicHeight / 2,
            size.width / 2 - imageResource.intrinsicWidth / 2, size.height / 2 - imageResource.intrinsicHeight / 2
        )

    PicassoHolder.picasso.success { picasso ->
        picasso.load(url)
            .config(Bitmap.Config.RGB_565)
            .placeholder(placeholderDrawable)
            .error(R.drawable.image_loading_error)
            .into(imageView)
    }
}

/**
 * Helper for fetching the current display resolution data.
 *
 * @see [AndroidVersionUtils.display]
 */
fun displayResolution(context: Context): DisplayResolution {
    // Throws IllegalStateException when the context has no display.
    val display = checkNotNull(AndroidVersionUtils.display(context))
    return DisplayResolution(display, context)
}

/**
 * Helper for fetching the current display size in pixels.
 *
 * @see [AndroidVersionUtils.display]
 */
fun displaySize(context: Context): IntSize {
    // With no display, the size stays 0x0. getRealSize includes the system decorations.
    val display = AndroidVersionUtils.display(context)
    val size = Point()
    display?.getRealSize(size)
    return size.let { IntSize(it.x, it.y) }
}

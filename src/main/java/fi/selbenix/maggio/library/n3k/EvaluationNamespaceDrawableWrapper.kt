/*
 * Exposes a drawable's intrinsic size: width and height go through the scaler, while aspectRatio
 * divides the unscaled sizes, so 200 by 100 gives 2.0 whatever the scale.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.drawable.Drawable

data class EvaluationNamespaceDrawableWrapper(
    val drawable: Drawable,
    val scaler: ValueScaler,
) : EvaluationNamespace {
    override fun get(name: String) = when (name) {
        "width" -> scaler.scalePixels(drawable.intrinsicWidth.toDouble())
        "height" -> scaler.scalePixels(drawable.intrinsicHeight.toDouble())
        "aspectRatio" -> drawable.intrinsicWidth.toDouble() / drawable.intrinsicHeight.toDouble()
        else -> null
    }
}

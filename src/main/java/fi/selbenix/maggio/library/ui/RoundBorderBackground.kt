package fi.selbenix.maggio.library.ui

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * A rounded rectangle filled with backgroundColor, with a strokeWeight px border of strokeColor.
 */
fun createRoundBorderBackground(
    cornerRadius: Float,
    backgroundColor: Int,
    strokeWeight: Float,
    strokeColor: Int
): Drawable = GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    this.cornerRadius = cornerRadius
    setColor(backgroundColor)
    setStroke(strokeWeight.toInt(), strokeColor)
}

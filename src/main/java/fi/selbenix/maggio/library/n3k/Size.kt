/*
 * Immutable width and height pair whose helpers return new sizes: grown by insets, fitted inside
 * another size keeping the aspect ratio, or rounded on both sides.
 */
package fi.selbenix.maggio.library.n3k

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min

public data class Size(
    val width: Double,
    val height: Double,
) {
    enum class RoundMode {
        UP,
        DOWN,
    }

    fun grownBy(edgeInsets: EdgeInsets) = copy(
        width = width + edgeInsets.width,
        height = height + edgeInsets.height,
    )

    fun aspectFitInEnclosing(other: Size): Size {
        // Example: 400x200 fitted into 300x300 gives newW = min(600, 300) = 300 and height 200 *
        // 300 / 400 = 150.
        val newW = min(width * other.height / height, other.width)
        return copy(
            width = newW,
            height = height * newW / width
        )
    }

    fun rounded(mode: RoundMode) = when (mode) {
        RoundMode.UP -> copy(
            width = ceil(width),
            height = ceil(height),
        )
        RoundMode.DOWN -> copy(
            width = floor(width),
            height = floor(height),
        )
    }
}

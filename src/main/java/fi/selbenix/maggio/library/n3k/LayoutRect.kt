/*
 * Represents an axis-aligned rectangle whose origin is itself, so zero-sized instances serve as
 * points. Edges, containment, inset and union all work in dp, and only the Android Rect
 * conversions turn values into whole pixels.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.Rect
import fi.selbenix.common.RAssert
import kotlin.math.max
import kotlin.math.min

data class LayoutRect(
    override var x: Double,
    override var y: Double,
    var width: Double,
    var height: Double
) : LayoutPoint {

    /**
     * Runs on every construction, including the copies made by moving and inset; infinite or
     * negative values pass these checks.
     */
    init {
        RAssert.INSTANCE.assertWithoutBlock(!x.isNaN())
        RAssert.INSTANCE.assertWithoutBlock(!y.isNaN())
        RAssert.INSTANCE.assertWithoutBlock(!width.isNaN())
        RAssert.INSTANCE.assertWithoutBlock(!height.isNaN())
    }

    companion object {
        val zero: LayoutRect by lazy {
            LayoutRect(0.0, 0.0, 0.0, 0.0)
        }

        fun make(x: Double, y: Double, size: Size): LayoutRect {
            return LayoutRect(x, y, size.width, size.height)
        }

        fun point(x: Double, y: Double): LayoutPoint {
            return LayoutRect(x, y, 0.0, 0.0)
        }
    }

    val maxX: Double get() = x + width
    val maxY: Double get() = y + height
    val midX: Double get() = x + width / 2.0
    val midY: Double get() = y + height / 2.0
    val origin: LayoutPoint get() = this
    val size: LayoutSize get() = LayoutSize(width, height)

    /**
     * Each edge is converted separately and truncated toward zero, so if dpToPixels gives 0.7 and
     * 10.7 the Rect spans 0 to 10.
     */
    fun toAndroidRectInPixels(): Rect {
        return Rect(
            dpToPixels(x).toInt(),
            dpToPixels(y).toInt(),
            dpToPixels(x + width).toInt(),
            dpToPixels(y + height).toInt(),
        )
    }

    /**
     * Writes the same edges into the caller's Rect instead of allocating a new one.
     */
    fun toAndroidRectInPixels(rect: Rect) {
        rect.set(
            dpToPixels(x).toInt(),
            dpToPixels(y).toInt(),
            dpToPixels(x + width).toInt(),
            dpToPixels(y + height).toInt(),
        )
    }

    override fun moving(dx: Double, dy: Double): LayoutRect {
        return copy(x = x + dx, y = y + dy)
    }

    /**
     * Edges are inclusive, so a point lying exactly on maxX or maxY counts as inside.
     */
    fun contains(point: LayoutPoint): Boolean {
        return ((point.x >= x)
            && (point.y >= y)
            && (point.x <= x + width)
            && (point.y <= y + height))
    }

    /**
     * Width 100 with left 10 and right 20 gives x + 10 and width 70; larger insets give negative
     * sizes.
     */
    fun inset(insets: EdgeInsets): LayoutRect {
        return copy(
            x = insets.left + x,
            y = insets.top + y,
            width = width - insets.left - insets.right,
            height = height - insets.top - insets.bottom,
        )
    }

    override fun toString(): String {
        return "(${x}, $y - $width, $height)"
    }

    /**
     * Unioning (0, 0, 10, 10) with (5, 5, 10, 10) gives (0, 0, 15, 15), and the result spans both
     * rects even when they don't overlap.
     */
    fun union(other: LayoutRect): LayoutRect {
        val newX = min(x, other.x)
        val newY = min(y, other.y)
        val newMaxX = max(maxX, other.maxX)
        val newMaxY = max(maxY, other.maxY)
        return LayoutRect(newX, newY, newMaxX - newX, newMaxY - newY)
    }
}

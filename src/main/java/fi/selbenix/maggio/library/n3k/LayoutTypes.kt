package fi.selbenix.maggio.library.n3k

import android.graphics.Typeface

/** A typeface at a size in points. */
data class FontDescriptor(val typeface: Typeface, val size: Double)

/** A point whose coordinates can be moved in place. */
data class MutableLayoutPoint(override var x: Double, override var y: Double) : LayoutPoint {
    override fun moving(dx: Double, dy: Double): MutableLayoutPoint = copy(x = x + dx, y = y + dy)
}

/** A size that can be changed in place. */
data class LayoutSize(var width: Double, var height: Double)

/** The "self" values of a layout node: sizes and positions, and functions such as translateX. */
typealias MutableStringDoubleAnyMap = MutableMap<String, Any>

/** The column grid of a screen layout, in points. */
data class Columns(val width: Double, val separator: Double, val sides: Double)

data class MinMax(val min: Double, val max: Double)

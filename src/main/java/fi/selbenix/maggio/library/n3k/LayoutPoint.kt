/*
 * Describes a read-only x/y point that can be shifted or copied into a mutable point, and its
 * companion builds points as zero-sized LayoutRect values.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.GradientPoint

interface LayoutPoint {
    val x: Double
    val y: Double

    fun moving(dx: Double, dy: Double): LayoutPoint

    fun toMutablePoint(): MutableLayoutPoint {
        return MutableLayoutPoint(x, y)
    }

    companion object {
        val zero: LayoutPoint by lazy {
            LayoutRect.point(0.0, 0.0)
        }

        fun fromGradientPoint(gp: GradientPoint): LayoutPoint {
            return LayoutRect.point(gp.x, gp.y)
        }
    }
}

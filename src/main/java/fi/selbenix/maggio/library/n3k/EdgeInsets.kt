/*
 * Holds four edge offsets, built directly or symmetrically by the factories, with per-axis totals
 * and a copy that maps each side through a function.
 */
package fi.selbenix.maggio.library.n3k

data class EdgeInsets(
    val top: Double,
    val left: Double,
    val bottom: Double,
    val right: Double
) {
    companion object {
        fun uniform(value: Double) = directional(horizontal = value, vertical = value)

        fun directional(horizontal: Double, vertical: Double) =
            EdgeInsets(
                top = vertical,
                left = horizontal,
                bottom = vertical,
                right = horizontal
            )

        val zero by lazy {
            EdgeInsets(0.0, 0.0, 0.0, 0.0)
        }
    }

    val height get() = top + bottom
    val width get() = left + right

    /**
     * f may return any Number, and each result is widened to Double, so a rounding f turns a side
     * of 1.6 into 2.0.
     */
    fun rounded(f: (Double) -> Number): EdgeInsets =
        EdgeInsets(
            top = f(top).toDouble(),
            left = f(left).toDouble(),
            bottom = f(bottom).toDouble(),
            right = f(right).toDouble()
        )
}

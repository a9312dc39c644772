/*
 * Converts sizes between units using a screen scale and a text scale: PT passes through, PX is
 * divided by screenScale, and SP is multiplied by textScale.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.SizeUnit

data class ValueScaler(
    val screenScale: Double,
    val textScale: Double,
) {
    fun scale(valueUnit: ValueUnit): Double =
        this.scale(valueUnit.value, valueUnit.unit)

    fun scale(value: Double, unit: SizeUnit): Double =
        when (unit) {
            SizeUnit.PT -> value
            SizeUnit.PX -> this.scalePixels(value)
            SizeUnit.SP -> this.scaleSP(value)
        }

    fun scaleSP(value: Double): Double =
        value * this.textScale

    fun scalePixels(value: Double): Double =
        value / this.screenScale

    /**
     * For example, 10 with screenScale 2 and textScale 1.5 gives 10 × 2 × 1.5 = 30 pixels.
     */
    fun scaleTextSizeToPixels(value: Double): Double =
        value * this.screenScale * this.textScale

    fun dpToPixels(value: Double): Double =
        value * this.screenScale
}

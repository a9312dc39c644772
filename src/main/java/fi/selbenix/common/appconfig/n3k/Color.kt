package fi.selbenix.common.appconfig.n3k

import kotlin.math.roundToInt

/**
 * A colour with channels from 0 to 1, read by Gson from {"red", "green", "blue", "alpha"}.
 */
data class Color(val red: Double, val green: Double, val blue: Double, val alpha: Double) {
    /** The Android ARGB int of this colour. */
    val asColorInt: Int
        get() = android.graphics.Color.argb(channel(alpha), channel(red), channel(green), channel(blue))

    private fun channel(value: Double) = (value.coerceIn(0.0, 1.0) * 255).roundToInt()
}

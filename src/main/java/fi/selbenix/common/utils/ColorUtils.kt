package fi.selbenix.common.utils

import android.graphics.Color

object ColorUtils {
    /** Perceived brightness of [color] from 0 (black) to 1 (white), by the ITU-R BT.601 weights. */
    fun perceivedBrightness(color: Int): Double =
        (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
}

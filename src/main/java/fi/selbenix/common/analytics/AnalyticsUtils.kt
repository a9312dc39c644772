/*
 * Turns a display's real pixel size into an orientation, and an orientation into the lowercase
 * name used in analytics.
 */
package fi.selbenix.common.analytics

import android.util.DisplayMetrics
import android.view.Display
import fi.selbenix.common.Orientation

object AnalyticsUtils {
    /** A square display counts as landscape. */
    @JvmStatic
    fun getOrientationFromResolution(display: Display?): Orientation {
        // getRealMetrics returns Unit, which is never null, so the early return fires only when
        // display is null.
        val metrics = DisplayMetrics().also { display?.getRealMetrics(it) ?: return Orientation.UNKNOWN }
        return if (metrics.widthPixels >= metrics.heightPixels) Orientation.LANDSCAPE else Orientation.PORTRAIT
    }

    @JvmStatic
    fun getAnalyticsOrientation(orientation: Orientation): String = when (orientation) {
        Orientation.PORTRAIT -> "portrait"
        Orientation.LANDSCAPE -> "landscape"
        Orientation.UNKNOWN -> "unknown"
    }
}

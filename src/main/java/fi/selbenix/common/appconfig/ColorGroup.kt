/*
 * Pairs a colour int for dark theme with one for light theme and picks between them from a
 * Context's dark-mode state. It is Parcelable, writing both ints in a fixed order.
 */
package fi.selbenix.common.appconfig

import android.content.Context
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import fi.selbenix.common.utils.isDarkModeEnabled

data class ColorGroup(val dark: Int, val light: Int) : Parcelable {

    /**
     * Uses the same colour in both themes, as transparent does below.
     */
    constructor(color: Int) : this(color, color)

    /**
     * Returns this class current color value based on a [Context] current state
     *
     * @param context The [Context]
     */
    fun colorForCurrentTheme(context: Context?): Int {
        // Without a context the light colour is returned.
        return if (context == null) {
            light
        } else {
            if (context.isDarkModeEnabled) {
                dark
            } else {
                light
            }
        }
    }

    companion object {
        /**
         * Foreground and background are inverted per theme: white on black in dark mode, black on
         * white in light mode.
         */
        val defaultForeground = ColorGroup(Color.WHITE, Color.BLACK)
        val defaultBackground = ColorGroup(Color.BLACK, Color.WHITE)
        val transparent = ColorGroup(Color.TRANSPARENT)

        @JvmField
        val CREATOR: Parcelable.Creator<ColorGroup> = object : Parcelable.Creator<ColorGroup> {
            // Reads dark and then light, matching the write order in writeToParcel; changing one
            // order without the other swaps the two colours.
            override fun createFromParcel(parcel: Parcel) = ColorGroup(
                parcel.readInt(), parcel.readInt()
            )

            override fun newArray(size: Int): Array<ColorGroup?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(dark)
        out.writeInt(light)
    }
}

/*
 * Groups optional styling values for titles, descriptions, card backgrounds and toggles. Each font
 * pairs a typeface with a point size.
 */
package fi.selbenix.maggio.library.ui

import android.graphics.Typeface

data class UiConfig(
    val titleFont: Font?,
    val titleColor: Int?,
    val descriptionColor: Int?,
    val cardBackground: SettingsBackgroundConfig?,
    val toggleFont: Font?,
    val toggleSelectionColor: Int?
) {

    data class Font(
        val typeface: Typeface,
        val size: Float
    )

}

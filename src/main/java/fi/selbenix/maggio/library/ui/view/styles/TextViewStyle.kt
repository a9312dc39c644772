package fi.selbenix.maggio.library.ui.view.styles

import android.content.Context
import android.graphics.Typeface

import fi.selbenix.common.appconfig.ColorGroup

class TextViewStyle(
    val typefaceFactory: () -> Typeface,
    val textSizeSP: Float,
    val color: ColorGroup
) {
    /**
     * Built on first access and then reused, so the factory runs at most once per style.
     */
    val typeface: Typeface by lazy { typefaceFactory() }

    /**
     * Returns the color of the [ColorGroup] for the current theme of the given context.
     */
    fun color(context: Context): Int = color.colorForCurrentTheme(context)
}

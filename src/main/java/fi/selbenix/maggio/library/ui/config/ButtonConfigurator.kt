/*
 * Applies a typeface, an sp text size, a text color, a background drawable and an all-caps flag to
 * Android buttons. The ButtonDisplayConfig overload resolves its colors against the button's
 * context. It builds a rounded, bordered background from dimension resources, then hands
 * everything to the Int-color overload. The two explicit overloads differ only in taking a color
 * int or a ColorStateList. configureTextButtonStyle sets the same text properties on any TextView
 * from a ButtonUiConfig.
 */
package fi.selbenix.maggio.library.ui.config

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.widget.Button
import android.widget.TextView

import fi.selbenix.maggio.library.ui.view.styles.typefaceFromName
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.ButtonUiConfig
import fi.selbenix.maggio.library.ui.createRoundBorderBackground

@Suppress("MagicNumber")
fun configureButtonStyle(
        button: Button,
        buttonDisplayConfig: ButtonDisplayConfig
) {
    // Each ColorGroup is resolved with the button's context, so the result follows the theme
    // active at call time. The corner radius and stroke width come from getDimension, already in
    // pixels.
    configureButtonStyle(
            button = button,
            typeface = typefaceFromName(buttonDisplayConfig.font.name),
            textSize = buttonDisplayConfig.font.size,
            textColor = buttonDisplayConfig.textColor.colorForCurrentTheme(button.context),
            background = createRoundBorderBackground(
                    button.resources.getDimension(R.dimen.m_button_corner_radius),
                    buttonDisplayConfig.backgroundColor.colorForCurrentTheme(button.context),
                    button.resources.getDimension(R.dimen.m_button_stroke_width),
                    buttonDisplayConfig.borderColor.colorForCurrentTheme(button.context)
            ),
            allCaps = buttonDisplayConfig.allCaps
    )
}

@Suppress("MagicNumber")
fun configureButtonStyle(
        button: Button,
        typeface: Typeface,
        textSize: Float,
        textColor: Int,
        background: Drawable,
        allCaps: Boolean
) {
    button.typeface = typeface
    // A textSize of 16f means 16sp, which then scales with the user's font-size setting.
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    button.setTextColor(textColor)
    button.background = background
    button.isAllCaps = allCaps
}

@Suppress("MagicNumber")
fun configureButtonStyle(
        button: Button,
        typeface: Typeface,
        textSize: Float,
        textColor: ColorStateList,
        background: Drawable,
        allCaps: Boolean
) {
    button.typeface = typeface
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    // A ColorStateList lets the text color change with view state, such as pressed or disabled,
    // which the Int overload cannot.
    button.setTextColor(textColor)
    button.background = background
    button.isAllCaps = allCaps
}

@Suppress("MagicNumber")
fun configureTextButtonStyle(
        button: TextView,
        buttonUiConfig: ButtonUiConfig
) {
    // The background is never set here, so the view keeps its existing one.
    button.typeface = buttonUiConfig.font.typeface
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonUiConfig.font.size)
    button.setTextColor(buttonUiConfig.textColor)
    button.isAllCaps = buttonUiConfig.isAllCaps
}

package fi.selbenix.maggio.library.ui.config

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.Button
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.ButtonUiConfig
import fi.selbenix.maggio.library.ui.createRoundBorderBackground
import fi.selbenix.maggio.library.ui.config.colors.AppColorConfiguration

/**
 * The library screens' colours: the app config's colours (AppColorConfiguration), or the app's
 * defaults where the config has none.
 */
class ColorConfiguration(private val context: Context, colors: AppColorConfiguration?) {
    val libraryBackgroundColor: ColorGroup = colors?.libraryBackgroundColor ?: ColorGroup.defaultBackground
    val colorTabBarBackground: ColorGroup = colors?.tabBarColorConfiguration?.tabBarBackgroundColor ?: ColorGroup.defaultBackground
    val colorTabBarIndicator: ColorGroup = colors?.tabBarColorConfiguration?.tabBarSelectionViewColor ?: ColorGroup.defaultForeground
    val selectionViewBackgroundColor: ColorGroup = colors?.tabBarColorConfiguration?.tabBarSelectionViewBackgroundColor ?: ColorGroup.transparent
    val colorPrimaryDark: ColorGroup = colorTabBarBackground
    val colorAccent: ColorGroup = colors?.libraryTintColor ?: ColorGroup.defaultForeground
    val mainLatestIssuesIssueTitleColor: ColorGroup = colors?.thumbnailTitleColor ?: ColorGroup.defaultForeground
    val secondaryLatestIssuesIssueTitleColor: ColorGroup = colors?.secondaryIssuesTitleColor ?: ColorGroup.defaultForeground
    private val mainIssuesGradient: IntArray? = colors?.mainIssuesBackgroundGradientColorsArray
    private val mainIssuesBackgroundColor: ColorGroup = colors?.mainIssuesBackgroundColor ?: ColorGroup.transparent
    private val secondaryIssuesBackgroundColor: ColorGroup = colors?.secondaryIssuesBackgroundColor ?: ColorGroup.transparent

    /** The main latest-issues card: the config's gradient when it has two colours or more. */
    val mainLatestIssuesBackground: Drawable
        get() {
            val gradient = mainIssuesGradient
            return if (gradient != null && gradient.size > 1) {
                GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradient)
            } else {
                ColorDrawable(mainIssuesBackgroundColor.colorForCurrentTheme(context))
            }
        }

    fun getSecondaryLatestIssuesBackground(context: Context): Drawable =
        ColorDrawable(secondaryIssuesBackgroundColor.colorForCurrentTheme(context))

    /** Gives the button the style's font, text colours and rounded background. */
    fun setButtonStyleNormal(button: Button, style: ButtonUiConfig) {
        configureButtonStyle(
            button = button,
            typeface = style.font.typeface,
            textSize = style.font.size,
            textColor = style.textColor,
            background = createRoundBorderBackground(
                button.resources.getDimension(R.dimen.m_button_corner_radius),
                style.background.color,
                style.background.strokeWidth,
                style.background.strokeColor
            ),
            allCaps = style.isAllCaps
        )
    }
}

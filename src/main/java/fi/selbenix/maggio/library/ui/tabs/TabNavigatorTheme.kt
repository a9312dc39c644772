/*
 * Bundles tab colors, indicator thickness, selected and unselected title styles and bar paddings
 * into one data class value, comparable by content and changeable through copy.
 */
package fi.selbenix.maggio.library.ui.tabs

import androidx.annotation.ColorInt

import fi.selbenix.maggio.library.ui.view.styles.TextViewStyle

data class TabNavigatorTheme(
    @ColorInt val backgroundColor: Int,
    @ColorInt val selectedIndicatorColor: Int,
    val selectedIndicatorThickness: Float,
    @ColorInt val selectionViewBackgroundColor: Int,
    val selectedItemTitleStyle: TextViewStyle,
    val unselectedItemTitleStyle: TextViewStyle,
    val tabBarViewTopPadding: Int,
    val tabBarViewBottomPadding: Int
)

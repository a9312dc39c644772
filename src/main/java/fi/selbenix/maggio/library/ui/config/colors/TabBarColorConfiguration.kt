package fi.selbenix.maggio.library.ui.config.colors

import fi.selbenix.common.appconfig.ColorGroup

/**
 * Tab bar colors. All eight fields are required and non-null, with no defaults; as a data class,
 * instances compare by value and copy() can replace one color.
 */
data class TabBarColorConfiguration(
    /**
     * Tab bar background color.
     */
    val tabBarBackgroundColor: ColorGroup,
    /**
     * Tint color for the tab bar items.
     */
    val tabBarTintColor: ColorGroup,
    /**
     * Selection view color.
     */
    val tabBarSelectionViewColor: ColorGroup,
    /**
     * Selected Item title color.
     */
    val tabBarSelectedItemTitleColor: ColorGroup,
    /**
     * Selected Item tint color.
     */
    val tabBarSelectedItemTintColor: ColorGroup,
    /**
     * Unselected Item tint color.
     */
    val tabBarUnselectedItemTintColor: ColorGroup,
    /**
     * Unselected Item title color.
     */
    val tabBarUnselectedItemTitleColor: ColorGroup,
    /**
     * Selection view background color.
     */
    val tabBarSelectionViewBackgroundColor: ColorGroup,
)

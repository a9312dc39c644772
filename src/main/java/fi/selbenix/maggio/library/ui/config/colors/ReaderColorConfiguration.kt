package fi.selbenix.maggio.library.ui.config.colors

import fi.selbenix.common.appconfig.ColorGroup

/**
 * Reader colors; the single field has no default and cannot be null.
 */
data class ReaderColorConfiguration(
    /**
     * Tint color for the spread that's currently in focus.
     */
    val activeSpreadTintColor: ColorGroup,
)

/*
 * Holds two button configs for a toggle: one when selected, one when not.
 */
package fi.selbenix.maggio.library.ui.config

data class ToggleButtonConfig(
    val selected: ButtonConfig,
    val unselected: ButtonConfig,
)

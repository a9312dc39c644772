package fi.selbenix.maggio.library.ui

/**
 * One entry of a settings button group: a button, or the progress that stands in its place.
 */
sealed interface SettingsButtonItem

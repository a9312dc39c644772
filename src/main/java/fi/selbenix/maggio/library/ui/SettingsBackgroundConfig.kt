package fi.selbenix.maggio.library.ui

/**
 * A settings card or button background: fill colour, border width and border colour.
 */
data class SettingsBackgroundConfig(
    val color: Int,
    val strokeWidth: Float,
    val strokeColor: Int
)

package fi.selbenix.maggio.library.ui.config

import fi.selbenix.common.appconfig.ColorGroup

/**
 * Only titleConfig has a default, so every other field, including the nullable ones, must be
 * passed explicitly.
 */
data class TopBarConfig(
    val backButtonColor: ColorGroup,
    val backgroundColor: ColorGroup,
    val logoAsset: String,
    val logoWidth: Int?,
    val searchConfig: SearchConfig?,
    val settingsConfig: ButtonConfig?,
    val notificationsConfig: ButtonConfig?,
    val shareArticleConfig: ButtonConfig?,
    val bookmarkConfig: ToggleButtonConfig?,
    val downloadsConfig: ButtonConfig?,
    val audioPlayerConfig: ButtonConfig?,
    val titleConfig: TitleConfig? = null,
)

/**
 * The buttons that a section front's top bar shows: those that the config gives (Search,
 * Notifications, Settings); none without a config.
 */
fun TopBarConfig?.frontSectionButtons(): List<String> {
    if (this == null) return emptyList()
    return listOfNotNull(
        searchConfig?.let { "Search" },
        notificationsConfig?.let { "Notifications" },
        settingsConfig?.let { "Settings" },
    )
}

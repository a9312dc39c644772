/*
 * Holds the settings screen layout read from JSON: an optional display block with a title font,
 * per-key button and toggle styles and a colour set, plus optional extra button groups. Gson fills
 * each property from the snake_case key named in its @SerializedName.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.FontConfig
import fi.selbenix.maggio.library.ui.config.ButtonDisplayConfig

/**
 * Both fields are nullable, so a configuration may leave out either the display styling or the
 * extra groups.
 */
data class SettingsViewConfiguration(
    @SerializedName("display_config") val displayConfig: DisplayConfig?,
    @SerializedName("extra_groups") val extraGroups: List<SettingsViewGroup>?
) {
    /**
     * Button and toggle styles are keyed by string, and a key missing from either map looks up as
     * null.
     */
    data class DisplayConfig(
        @SerializedName("groups_title_font") val groupsTitleFont: FontConfig,
        @SerializedName("buttons") val buttons: Map<String, ButtonDisplayConfig>,
        @SerializedName("toggles") val toggles: Map<String, ToggleDisplayConfig>,
        @SerializedName("colors") val colors: Colors
    )

    data class ToggleDisplayConfig(
        @SerializedName("font") val font: FontConfig,
        @SerializedName("selection_color") val selectionColor: ColorGroup
    )

    data class Colors(
        @SerializedName("background") val background: ColorGroup,
        @SerializedName("groups_background") val groupsBackground: ColorGroup,
        @SerializedName("groups_border") val groupsBorder: ColorGroup,
        @SerializedName("groups_title") val groupsTitle: ColorGroup,
        @SerializedName("help_text") val helpText: ColorGroup
    )
}

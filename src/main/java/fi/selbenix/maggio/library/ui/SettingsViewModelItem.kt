/*
 * Models the rows of a settings list: each subclass passes a fixed SettingsItemType to the sealed
 * base, so code reading itemType can choose a row layout without type checks.
 */
package fi.selbenix.maggio.library.ui

import android.text.SpannableString

sealed class SettingsViewModelItem(val itemType: SettingsItemType) {
    data class AppVersion(
        val text: SpannableString,
        val button: SettingsButton.AppVersion = SettingsButton.AppVersion()
    ) : SettingsViewModelItem(SettingsItemType.APP_VERSION)

    /**
     * Toggle carries its option labels and the selected position; uiConfig defaults to null when
     * not given.
     */
    data class Toggle(
        val title: String,
        val description: String,
        val toggleStrings: List<String>,
        val selectedIndex: Int,
        val toggleType: ToggleType,
        val uiConfig: UiConfig? = null
    ) : SettingsViewModelItem(SettingsItemType.TOGGLE)

    data class ButtonGroup(val title: String?, val items: List<SettingsButtonItem>, val description: String?, val uiConfig: UiConfig? = null) :
        SettingsViewModelItem(SettingsItemType.BUTTON_GROUP)
}

/*
 * Settings row data pairing a progress value with its cancel button.
 */
package fi.selbenix.maggio.library.ui

internal data class SettingsButtonProgress(
    val progress: Int,
    val cancelButton: SettingsButton
) : SettingsButtonItem

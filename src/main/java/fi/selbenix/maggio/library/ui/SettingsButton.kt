/*
 * Models the buttons of a settings screen as a closed set of immutable data classes. Every variant
 * shares a title, UI config and enabled flag, and some add their own data, such as an asset name,
 * URL or URL template. Because the interface is sealed, a `when` over SettingsButton can be
 * exhaustive, so adding a variant makes every such branch handle it.
 */
package fi.selbenix.maggio.library.ui

sealed interface SettingsButton : SettingsButtonItem {
    val title: String
    /**
     * Nullable only because AppVersion defaults it to null; every other variant requires a
     * non-null config, but code reading through the interface must still handle null.
     */
    val uiConfig: ButtonUiConfig?
    val isEnabled: Boolean

    data class Asset(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        override val isEnabled: Boolean = true,
        val asset: String,
    ) : SettingsButton

    /**
     * Every field has a default, so `AppVersion()` is valid with an empty title and no config.
     */
    data class AppVersion(
        override val title: String = "",
        override val uiConfig: ButtonUiConfig? = null,
        override val isEnabled: Boolean = true,
    ) : SettingsButton

    data class ExternalUrl(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        override val isEnabled: Boolean = true,
        val url: String,
    ) : SettingsButton

    data class SignIn(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        override val isEnabled: Boolean = true,
    ) : SettingsButton

    data class SignOut(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        override val isEnabled: Boolean = true,
    ) : SettingsButton

    /**
     * Here urlTemplate comes before isEnabled, unlike the other variants, so positional arguments
     * don't line up; pass isEnabled by name.
     */
    data class DeleteAccount(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        val urlTemplate: String,
        override val isEnabled: Boolean = true,
    ) : SettingsButton

    data class RestorePurchases(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        override val isEnabled: Boolean = true,
    ) : SettingsButton

    data class Register(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        override val isEnabled: Boolean = true,
    ) : SettingsButton

    data class ManagePrivacyPolicyConsent(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        override val isEnabled: Boolean = true,
    ) : SettingsButton

    data class ManagePushNotifications(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        override val isEnabled: Boolean = true,
    ) : SettingsButton

    data class SendDebugInfo(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        override val isEnabled: Boolean = true,
    ) : SettingsButton

    /**
     * This and the next two variants have no default for isEnabled, so callers must always give
     * the enabled state.
     */
    data class StartOfflineNewsDownload(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        override val isEnabled: Boolean,
    ) : SettingsButton

    data class CancelNewsDownload(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        override val isEnabled: Boolean,
    ) : SettingsButton

    data class DeleteNewsCache(
        override val title: String,
        override val uiConfig: ButtonUiConfig,
        override val isEnabled: Boolean,
    ) : SettingsButton
}

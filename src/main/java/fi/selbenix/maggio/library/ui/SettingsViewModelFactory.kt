/*
 * Builds the settings screen's rows in a fixed order and decides how the screen should refresh.
 * Styling comes from the config's settings display config when present, otherwise from the user
 * profile, with colours resolved for the current theme. Each row's content depends on the config,
 * the sign-in state, the news cache status and the services available. The finished list is
 * compared position by position with the previous model, so the caller can redraw only the rows
 * that changed when the layout is unchanged.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableString
import fi.selbenix.common.StorageOption
import fi.selbenix.common.appconfig.FontConfig
import fi.selbenix.maggio.library.DataStorage
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.ui.view.styles.typefaceFromName
import fi.selbenix.maggio.library.billing.operations.IapRestorerHolder
import fi.selbenix.maggio.library.io.model.SettingsViewButton
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration
import fi.selbenix.maggio.library.news.cache.SettingsNewsCache
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.config.ButtonDisplayConfig
import fi.selbenix.maggio.library.util.LocaleContext

/**
 * Text size choices, shown as 100 %, 150 % and 200 %; the stored factor selects one only on exact
 * float equality.
 */
private val zoomFactors = listOf(1f, 1.5f, 2f)

/**
 * The settings screen's rows from the app config and the user's state: text size, storage (when
 * external storage exists), the account buttons, privacy and push settings, offline news (with
 * its progress), the config's extra groups, debug info and the app version. With a previous model, the rows
 * that changed are reported (Updated); otherwise the model is New.
 */
fun createSettingsViewModel(
    context: Context,
    localeContext: LocaleContext,
    userProfile: UserProfile,
    initialFetch: Boolean,
    newsCachingStatus: SettingsNewsCache.CachingStatus,
    newsCacheSize: Long,
    previousViewModel: SettingsViewModel?,
): SettingsViewModelResult {
    val appConfig = userProfile.appConfig
    val displayConfig = appConfig?.settingsViewConfiguration?.displayConfig
    val uiDefaults = settingsUiDefaults(context, displayConfig)
    // A "default" entry among the config's button styles wins; otherwise the profile's UI
    // configuration supplies the button style.
    val defaultButton = displayConfig?.buttons?.get("default")?.let { buttonUiConfig(context, it) }
        ?: userProfile.uIConfiguration.getButtonStyle(false)
    // Signed in here just means a user name exists; this decides sign-out versus sign-in and
    // register, and which extra buttons show.
    val isSignedIn = userProfile.userName != null
    val items = mutableListOf<SettingsViewModelItem>()

    // A stored factor not in the list, say 1.25, gives indexOf -1, which coerceAtLeast turns into
    // the 100 % entry.
    items += SettingsViewModelItem.Toggle(
        localeContext.getString(R.string.ui_settings_zoom_title),
        localeContext.getString(R.string.ui_settings_zoom_description),
        zoomFactors.map { "${(it * 100).toInt()} %" },
        zoomFactors.indexOf(userProfile.zoomFactor).coerceAtLeast(0),
        ToggleType.ZOOM_ADJUST,
        uiDefaults,
    )
    // The storage row appears only when an external storage directory exists; index 1 selects
    // external and 0 selects internal.
    if (DataStorage.INSTANCE.storageDir(context, StorageOption.EXTERNAL) != null) {
        items += SettingsViewModelItem.Toggle(
            localeContext.getString(R.string.ui_settings_storage_title),
            localeContext.getString(R.string.ui_settings_storage_description),
            listOf(localeContext.getString(R.string.ui_settings_storage_internal), localeContext.getString(R.string.ui_settings_storage_external)),
            if (userProfile.storageLocation == StorageOption.EXTERNAL) 1 else 0,
            ToggleType.STORAGE_SELECTION,
            uiDefaults,
        )
    }

    val accountButtons = mutableListOf<SettingsButtonItem>()
    if (isSignedIn) {
        accountButtons += SettingsButton.SignOut(localeContext.getString(R.string.ui_settings_sign_out), defaultButton)
    } else {
        // Sign-in appears with an authentication URL or a paywall sign-in login view; register
        // needs a registration URL.
        if (appConfig?.authenticationUrl != null || appConfig?.loginViewConfiguration?.isPaywallSignInConfiguration() == true) {
            accountButtons += SettingsButton.SignIn(localeContext.getString(R.string.ui_settings_sign_in), defaultButton)
        }
        if (appConfig?.registrationUrl != null) {
            accountButtons += SettingsButton.Register(localeContext.getString(R.string.ui_settings_register), defaultButton)
        }
    }
    // Restoring purchases is offered whether signed in or not, whenever a restorer is installed.
    if (IapRestorerHolder.iapRestorer != null) {
        accountButtons += SettingsButton.RestorePurchases(localeContext.getString(R.string.ui_settings_restore_purchases), defaultButton)
    }
    // An empty account group is left out; the subtitle names the user only when signed in.
    if (accountButtons.isNotEmpty()) {
        val signedInAs = userProfile.userName?.let { localeContext.getString(R.string.ui_settings_signed_in_as, it) }
        items += SettingsViewModelItem.ButtonGroup(localeContext.getString(R.string.ui_settings_account_title), accountButtons, signedInAs)
    }

    val privacyButtons = mutableListOf<SettingsButtonItem>()
    if (appConfig?.privacyPolicyConfiguration != null) {
        privacyButtons += SettingsButton.ManagePrivacyPolicyConsent(localeContext.getString(R.string.ui_settings_privacy), defaultButton)
    }
    if (appConfig?.pushNotificationsConfiguration != null) {
        privacyButtons += SettingsButton.ManagePushNotifications(localeContext.getString(R.string.ui_settings_push_notifications), defaultButton)
    }
    // Privacy and push share one untitled group, which is dropped when neither is configured.
    if (privacyButtons.isNotEmpty()) {
        items += SettingsViewModelItem.ButtonGroup(null, privacyButtons, null)
    }

    if (appConfig?.newsConfig != null) {
        items += offlineNewsGroup(localeContext, defaultButton, newsCachingStatus, newsCacheSize)
    }

    // Each extra group uses its own button style if it has one, else the default. Logged-in-only
    // buttons are dropped for signed-out users, and groups left empty are omitted.
    appConfig?.settingsViewConfiguration?.extraGroups?.forEach { group ->
        val groupButton = group.buttonDisplayConfig?.let { buttonUiConfig(context, it) } ?: defaultButton
        val buttons = group.buttons
            .filter { isSignedIn || !it.loggedInOnly }
            .mapNotNull { extraButton(it, groupButton, isSignedIn) }
        if (buttons.isNotEmpty()) {
            items += SettingsViewModelItem.ButtonGroup(group.title, buttons, null)
        }
    }

    // Debug info and the app version are added on every build, so the list is never empty and
    // these two rows always come last.
    items += SettingsViewModelItem.ButtonGroup(null, listOf(SettingsButton.SendDebugInfo(localeContext.getString(R.string.ui_settings_send_debug_info), defaultButton)), null)
    items += SettingsViewModelItem.AppVersion(SpannableString(localeContext.getString(R.string.ui_settings_app_version, versionName(context))))

    val viewModel = SettingsViewModel(items, displayConfig?.colors?.background, uiDefaults)
    val previousItems = previousViewModel?.items
    // Any change in row count, background colour or the itemType at some position gives New. When
    // all of those match, Updated carries the indices whose items are unequal, for example [3] if
    // only the fourth row changed.
    return if (previousViewModel == null || previousItems == null || previousItems.size != items.size ||
        previousViewModel.backgroundColor != viewModel.backgroundColor ||
        previousItems.indices.any { previousItems[it].itemType != items[it].itemType }
    ) {
        SettingsViewModelResult.New(viewModel)
    } else {
        SettingsViewModelResult.Updated(viewModel, items.indices.filter { previousItems[it] != items[it] })
    }
}

private fun offlineNewsGroup(
    localeContext: LocaleContext,
    button: ButtonUiConfig,
    status: SettingsNewsCache.CachingStatus,
    cacheSize: Long,
): SettingsViewModelItem {
    val cancel = SettingsButton.CancelNewsDownload(localeContext.getString(R.string.ui_settings_offline_cancel), button, true)
    // While caching, the group shows only the progress with a cancel action. Otherwise it shows
    // download and delete, with delete enabled only when the cache holds bytes.
    val items: List<SettingsButtonItem> = when (status) {
        is SettingsNewsCache.CachingStatus.InProgress -> {
            val progress = status.progress
            // Failed downloads count as done for the percentage. Example: total 20, completed 9
            // and failed 1 give 50. A zero total shows 0 instead of dividing by zero.
            val percent = if (progress.total > 0) (progress.completed + progress.failed) * 100 / progress.total else 0
            listOf(SettingsButtonProgress(percent, cancel))
        }
        else -> listOf(
            SettingsButton.StartOfflineNewsDownload(localeContext.getString(R.string.ui_settings_offline_download), button, true),
            SettingsButton.DeleteNewsCache(localeContext.getString(R.string.ui_settings_offline_delete), button, cacheSize > 0),
        )
    }
    // Integer division floors to whole megabytes: 5,500,000 bytes shows as 5.
    val description = localeContext.getString(R.string.ui_settings_offline_size, cacheSize / (1024 * 1024))
    return SettingsViewModelItem.ButtonGroup(localeContext.getString(R.string.ui_settings_offline_title), items, description)
}

private fun extraButton(button: SettingsViewButton, ui: ButtonUiConfig, isSignedIn: Boolean): SettingsButton? =
    when (button.type) {
        // A button missing the field its type needs, such as its URL, becomes null and is dropped
        // by mapNotNull in the caller.
        SettingsViewButton.Type.EXTERNAL_URL -> button.url?.let { SettingsButton.ExternalUrl(button.title, ui, url = it) }
        SettingsViewButton.Type.HTML_ASSET -> button.asset?.let { SettingsButton.Asset(button.title, ui, asset = it) }
        // Deleting an account needs a signed-in user, whose name goes into the URL.
        SettingsViewButton.Type.DELETE_ACCOUNT ->
            button.urlTemplate?.takeIf { isSignedIn }?.let { SettingsButton.DeleteAccount(button.title, ui, it) }
        // Buttons of unknown type are skipped rather than shown.
        SettingsViewButton.Type.UNKNOWN -> null
    }

/**
 * Each field is null when the config lacks it. cardBackground needs the colours block, and its
 * stroke width comes from the dimension resource the buttons use too.
 */
private fun settingsUiDefaults(context: Context, displayConfig: SettingsViewConfiguration.DisplayConfig?): UiConfig {
    val colors = displayConfig?.colors
    val toggle = displayConfig?.toggles?.get("default")
    return UiConfig(
        titleFont = displayConfig?.groupsTitleFont?.let { font(it) },
        titleColor = colors?.groupsTitle?.colorForCurrentTheme(context),
        descriptionColor = colors?.helpText?.colorForCurrentTheme(context),
        cardBackground = colors?.let {
            SettingsBackgroundConfig(
                it.groupsBackground.colorForCurrentTheme(context),
                context.resources.getDimension(R.dimen.m_button_stroke_width),
                it.groupsBorder.colorForCurrentTheme(context),
            )
        },
        toggleFont = toggle?.font?.let { font(it) },
        toggleSelectionColor = toggle?.selectionColor?.colorForCurrentTheme(context),
    )
}

/**
 * The text colour is one ColorStateList for every state, so pressed or disabled buttons keep the
 * same text colour.
 */
private fun buttonUiConfig(context: Context, config: ButtonDisplayConfig) = ButtonUiConfig(
    font(config.font),
    ColorStateList.valueOf(config.textColor.colorForCurrentTheme(context)),
    SettingsBackgroundConfig(
        config.backgroundColor.colorForCurrentTheme(context),
        context.resources.getDimension(R.dimen.m_button_stroke_width),
        config.borderColor.colorForCurrentTheme(context),
    ),
    config.allCaps,
)

private fun font(config: FontConfig) = UiConfig.Font(typefaceFromName(config.name), config.size)

/**
 * The deprecated int-flags getPackageInfo is used, hence the suppression; a null versionName
 * becomes an empty string.
 */
@Suppress("DEPRECATION")
private fun versionName(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

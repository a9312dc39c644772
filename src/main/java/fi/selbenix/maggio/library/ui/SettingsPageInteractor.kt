/*
 * Carries out the actions of the settings screen by handing each one to a collaborator:
 * navigation, link opening, purchase restoring, debug info sending, logout or the offline news
 * cache. Most collaborators are nullable and reached with safe calls, so when one is missing its
 * action does nothing. The navigation coordinator and universal link opener are read from Provider
 * on every use, while the locale context and purchase restorer are captured once at construction.
 * A storage change must be confirmed in a dialog; confirming stores the new option, deletes every
 * storage directory and restarts the app.
 */
package fi.selbenix.maggio.library.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.appcompat.app.AlertDialog
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.maggio.library.AppUtils
import fi.selbenix.maggio.library.DataStorage
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.billing.operations.IapRestorer
import fi.selbenix.maggio.library.billing.operations.IapRestorerHolder
import fi.selbenix.maggio.library.event.UIEventHelperKt
import fi.selbenix.maggio.library.news.SelectionItemAction
import fi.selbenix.maggio.library.news.cache.SettingsNewsCache
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.DebugInfoSender
import fi.selbenix.maggio.library.util.IUniversalLinkOpener
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder

class SettingsPageInteractor(
    private val activity: Activity,
    private val settingsNewsCache: SettingsNewsCache?,
) {
    private val logOutInteractor = LogOutInteractor(activity)
    private val localeContext: LocaleContext = LocaleContextHolder.localeContext
    private val debugInfoSender = DebugInfoSender(activity)
    private val iapRestorer: IapRestorer? = IapRestorerHolder.iapRestorer
    /**
     * Reading Provider on each access means a coordinator set after construction is still used.
     */
    private val navigationCoordinator: NavigationCoordinator?
        get() = Provider.navigationCoordinator.value
    private val universalLinkOpener: IUniversalLinkOpener?
        get() = Provider.universalLinkOpener.value

    fun openAsset(asset: String) {
        navigationCoordinator?.showViewFromAsset(asset)
    }

    fun openExternalUrl(url: String, context: Context) {
        val action = universalLinkOpener?.tryToOpenUniversalLink(url, NavigationSource.UniversalLink, null) { }
        // The URL opens externally when no opener exists (null) or the opener answers NOT_HANDLED;
        // any other answer means it was handled in-app.
        when (action) {
            null, SelectionItemAction.NOT_HANDLED -> {
                CommonIntentLauncher.openUrl(url, context)
            }
            else -> Unit
        }

        // The tap is reported whether the link opened in-app or externally.
        UIEventHelperKt.onSettingsExternalLinkTapped(url)
    }

    fun cancelNewsDownload() {
        settingsNewsCache?.cancel()
    }

    fun deleteNewsCache() {
        settingsNewsCache?.delete()
    }

    fun doDeleteAccount(userProfile: UserProfile, urlTemplate: String) {
        // Without a user name there is nothing to encode, so no URL is opened.
        val userName = userProfile.userName ?: return
        // URL-safe Base64 without line breaks keeps the name usable inside a URL, e.g. "ab?"
        // becomes "YWI_" instead of "YWI/".
        val base64Username = String(
            Base64.encode(userName.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP),
            Charsets.UTF_8,
        )
        // Every "{base64}" occurrence is replaced; a template without it opens unchanged.
        val url = urlTemplate.replace("{base64}", base64Username)
        CommonIntentLauncher.openUrl(url, activity)
    }

    fun doRestorePurchases() {
        iapRestorer?.restorePurchases()
    }

    fun doSendDebugInfo() {
        debugInfoSender.sendDebugInfo()
    }

    fun doShowPrivacyPolicy() {
        navigationCoordinator?.showPrivacyPolicyFragment()
        SettingsPageAnalyticsHelper.onPrivacyPolicyConsentButtonTapped()
    }

    fun doShowPushNotificationSettings() {
        navigationCoordinator?.showPushNotificationSettingsUI()
    }

    fun doSignIn() {
        SettingsPageAnalyticsHelper.onUserTouchedLoginButton()
        // If the profile, its config or the login view config is null, this counts as no paywall,
        // and an error report is sent instead.
        if (showPaywallLoginView()) {
            navigationCoordinator?.showModalSignInView(mutableMapOf())
        } else {
            RichieErrorReporting.sendErrorReport("User attempted login from settings but paywall was not available")
        }
    }

    fun doSignOut() {
        SettingsPageAnalyticsHelper.onUserTouchedLogoutButton()
        logOutInteractor.logOut()
    }

    fun openLegalInformationActivity() {
        activity.startActivity(Intent(activity, LegalInformationActivity::class.java))
    }

    fun register() {
        navigationCoordinator?.showModalRegisterUserView(mutableMapOf())
    }

    fun setStorageLocation(
        userProfile: UserProfile,
        storageLocation: StorageOption,
        cancelCallback: () -> Unit,
    ) {
        // Picking the current location shows no dialog and wipes nothing.
        if (storageLocation == userProfile.storageLocation) {
            return
        }
        val alertDialogBuilder = AlertDialog.Builder(activity).apply {
            setTitle(localeContext.getString(R.string.ui_data_storage_alert_title))
            setMessage(localeContext.getString(R.string.ui_data_storage_alert_message))
            setPositiveButton(localeContext.getString(R.string.ui_data_storage_alert_positive)) { dialog, which ->
                Companion.setStorageLocation(userProfile, storageLocation, activity)
            }
            // Both the negative button and dismissing the dialog call cancelCallback, so the
            // caller hears of every way the choice is abandoned.
            setNegativeButton(localeContext.getString(R.string.ui_data_storage_alert_negative)) { _, _ ->
                cancelCallback()
            }
            setOnCancelListener {
                cancelCallback()
            }
        }
        // Any exception from create or show is logged and swallowed; storage stays unchanged and
        // cancelCallback is not called.
        try {
            alertDialogBuilder.create().show()
        } catch (e: Exception) {
            Log.error(e)
        }
    }

    fun startOfflineNewsDownload() {
        settingsNewsCache?.cache()
    }

    private fun showPaywallLoginView() =
        (UserProfile.newInstance(activity)?.appConfig?.loginViewConfiguration)?.isPaywallSignInConfiguration()
            ?: false

    companion object {
        // Switching the storage location wipes all stored app data and restarts the app.
        @JvmStatic
        fun setStorageLocation(
            userProfile: UserProfile,
            storageLocation: StorageOption,
            activity: Activity,
        ) {
            // The new option is saved first, so it survives the deletion and applies after the
            // restart.
            userProfile.storageLocation = storageLocation
            clearAndDeleteAppData(userProfile, activity)
            AppUtils.restartApp(activity)
        }

        private fun clearAndDeleteAppData(userProfile: UserProfile, activity: Activity) {
            // Clearing ETags keeps stored validators from pointing at cached files that are about
            // to be deleted.
            userProfile.clearETags()

            // Every option's directory is deleted, not only the old one; options without a
            // directory are skipped.
            StorageOption.entries.forEach { storageOption ->
                DataStorage.INSTANCE.storageDir(activity, storageOption)?.let { dir ->
                    Helpers.deleteDirectory(dir)
                }
            }
        }
    }
}

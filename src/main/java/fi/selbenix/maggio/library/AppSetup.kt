/*
 * Sets up the whole application when constructed. It creates the user profile, registers push
 * notification and notification manager instances with Provider, then configures crash reporting,
 * native libraries, log level, assertion mode and locale. The property initializers run top to
 * bottom before the init block, so _userProfile exists before the notifications manager is built
 * and before crash reporting reads its storage location. Construction fails with
 * IllegalStateException if no user profile can be created.
 */
package fi.selbenix.maggio.library

import android.app.Application
import android.text.TextUtils
import fi.selbenix.common.Assertions
import fi.selbenix.common.Log
import fi.selbenix.common.StorageOption
import fi.selbenix.common.rx.RxJavaUtils
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.notifications.NotificationsManager
import fi.selbenix.maggio.library.notifications.PushNotificationConfigProvider
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.maggio.reader.rendering.IssueRenderingLifecycle
import java.util.Locale

class AppSetup(private val application: Application) {
    private val _userProfile = UserProfile.newInstance(application)
        ?: throw IllegalStateException("could not create user profile")

    val userProfile: UserProfile get() = _userProfile

    /**
     * These process-wide settings are applied inside this initializer, so they take effect before
     * the init block runs. The push config provider is registered before NotificationsManager is
     * constructed.
     */
    private val _notificationsManager: NotificationsManager = run {
        RxJavaUtils.setUndeliverableExceptionHandler()
        DebugMode.setDebugModeIfNeeded(application, AndroidVersionUtils.legacyPreferences(application))
        Provider.pushNotificationConfigProvider.set(PushNotificationConfigProvider(_userProfile))

        val manager = NotificationsManager(application, _userProfile)
        Provider.notificationsManager.set(manager)

        manager
    }

    val notificationsManager: NotificationsManager get() = _notificationsManager

    init {
        setUpCrashReporting { userProfile.storageLocation }
        IssueRenderingLifecycle.loadNativeLibraries()

        Log.level = application.resources.getInteger(R.integer.m_richie_log_level)
        LibraryDeployment.setAssertDebugMode()
        LocaleContextHolder.configure(application, getPreferredLocale())
    }

    /**
     * Returns a locale only when the configured preferred locale string is non-empty and appears
     * exactly in the accepted locales array; in that case it also becomes the JVM default. For
     * example, a preferred "fi" with accepted ["en", "fi"] yields Locale("fi"), while a preferred
     * "sv" logs a warning and returns null.
     */
    private fun getPreferredLocale(): Locale? {
        val preferredLocaleStr = application.getString(R.string.m_config_preferred_locale)
        if (TextUtils.isEmpty(preferredLocaleStr)) {
            Log.debug("No preferred locale found, skipping override.")
            return null
        } else {
            val acceptedLocales: Array<String> = application.resources.getStringArray(R.array.m_config_accepted_locales)
            if (acceptedLocales.contains(preferredLocaleStr)) {
                Log.debug("Setting locale: $preferredLocaleStr")
                return Locale(preferredLocaleStr).also { Locale.setDefault(it) }
            } else {
                Log.warn("Locale '$preferredLocaleStr' not found in accepted locales, skipping override.")
                return null
            }
        }
    }

    /**
     * The storage location is read once, when this runs. The remote reporting config is applied at
     * once and again each time the app config listener fires, so later config changes take effect
     * while the app is running.
     */
    private fun setUpCrashReporting(storageLocationProvider: () -> StorageOption) {
        Librarian.setUpCrashReportSystem(application, storageLocationProvider())
        // Every failed assertion is reported to Librarian under the same fixed message.
        Assertions.setAssertionCallback { Librarian.reportError("Assertion failure", null) }
        setRemoteReportingConfig(this)
        userProfile.addAppConfigListener { setRemoteReportingConfig(this) }
    }

    private fun setRemoteReportingConfig(appSetup: AppSetup) {
        val remoteReporting = appSetup.userProfile.appConfig?.remoteReporting
        // A missing app config and a missing remoteReporting value both become an empty list.
        Librarian.setRemoteReportingConfig(remoteReporting ?: emptyList())
    }
}

/*
 * Sends one named event for each settings action through LibraryAnalytics.write; the public
 * methods differ only in the event name.
 */
package fi.selbenix.maggio.library.ui

import fi.selbenix.common.analytics.Event
import fi.selbenix.maggio.library.event.LibraryAnalytics

/** The settings screen's analytics events, written through LibraryAnalytics. */
object SettingsPageAnalyticsHelper {
    fun onUserOpenedSettings() = write("Settings: open")

    fun onUserTouchedLoginButton() = write("Settings: login tapped")

    fun onUserTouchedLogoutButton() = write("Settings: logout tapped")

    fun onPrivacyPolicyConsentButtonTapped() = write("Settings: privacy policy consent tapped")

    /**
     * Builds a new Event from the name on every call.
     */
    private fun write(name: String) {
        LibraryAnalytics.write(Event.create(name))
    }
}

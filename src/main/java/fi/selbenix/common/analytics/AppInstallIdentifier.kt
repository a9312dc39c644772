/*
 * Keeps one random UUID per install in shared preferences, creating and storing it on first read;
 * provider is a settable shared instance.
 */
package fi.selbenix.common.analytics

import android.content.SharedPreferences

import java.util.UUID

class AppInstallIdentifier(private val prefs: SharedPreferences) {
    companion object {
        var provider: AppInstallIdentifier? = null
    }

    fun getId(): String {
        return prefs.getString("app_install_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("app_install_id", it).apply()
        }
    }
}

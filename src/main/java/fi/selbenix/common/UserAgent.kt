/*
 * Builds a user-agent string from the app's package and version and the device's Android release
 * and model.
 */
package fi.selbenix.common

import android.app.Application
import android.os.Build

object UserAgent {
    /** "<package>/<version> (Android <release>; <model>)". */
    fun getUserAgent(application: Application): String {
        val version = try {
            application.packageManager.getPackageInfo(application.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        // A failed lookup or a null version name gives version "0".
        return "${application.packageName}/${version ?: "0"} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
    }
}

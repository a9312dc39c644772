/*
 * Restarts the app process through ProcessPhoenix, and keeps a stored identifier so that a restart
 * happens only when that value changes. restartAppIfIdentifierHasChanged first saves the
 * identifier and restarts only when the save reports a change.
 */
package fi.selbenix.maggio.library

import android.content.Context
import android.content.Intent
import android.os.Process
import com.jakewharton.processphoenix.ProcessPhoenix
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.extensions.editAndCommit
import fi.selbenix.common.utils.AndroidVersionUtils

object AppUtils {
    private const val KEY_FORCE_FOREGROUND_RESTART_ID = "force_foreground_restart_id"

    /**
     * Builds the intent that ProcessPhoenix reads by hand: the extras carry the launcher intent
     * and the current process id. Throws IllegalStateException when the package has no launch
     * activity.
     */
    fun restartApp(context: Context) {
        val packageName = context.packageName
        val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
            ?: throw IllegalStateException("Unable to determine default activity for $packageName. "
                        + "Does an activity specify the DEFAULT category in its intent filter?")
        val restartIntents = arrayOf<Intent>(launchIntent)

        // With CLEAR_TASK and NEW_TASK together, the relaunched activity starts a fresh task and
        // is not stacked on the old one. NEW_TASK on the phoenix intent lets startActivity work
        // from a context that is not an Activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        val phoenixIntent = Intent(context, ProcessPhoenix::class.java)
        phoenixIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        phoenixIntent.putParcelableArrayListExtra(
            "phoenix_restart_intents",
            ArrayList(restartIntents.asList())
        )
        phoenixIntent.putExtra("phoenix_main_process_pid", Process.myPid())
        context.startActivity(phoenixIntent)
    }

    fun restartAppIfIdentifierHasChanged(context: Context, identifier: String?) {
        if (saveForceForegroundRestartIdentifier(context, identifier)) {
            restartApp(context)
        }
    }

    /**
     * Returns true only when a non-blank identifier differs from the stored one. For example,
     * stored "a" and new "b" commits "b" and returns true, and "b" again returns false. A null or
     * blank identifier clears the stored value and returns false, so the next non-blank identifier
     * counts as a change. The change is written with commit, which is synchronous, so it is stored
     * before the restart that follows.
     */
    fun saveForceForegroundRestartIdentifier(context: Context, identifier: String?): Boolean {
        val prefs = AndroidVersionUtils.legacyPreferences(context)
        val oldIdentifier = prefs.getString(KEY_FORCE_FOREGROUND_RESTART_ID, null)
        var didRestart = false

        when {
            identifier.isNullOrBlank() -> {
                prefs.editAndApply { remove(KEY_FORCE_FOREGROUND_RESTART_ID) }
            }
            else -> {
                if (identifier != oldIdentifier) {
                    prefs.editAndCommit { putString(KEY_FORCE_FOREGROUND_RESTART_ID, identifier) }
                    didRestart = true
                }
            }
        }

        return didRestart
    }
}

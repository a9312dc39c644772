/*
 * Decides when to ask the user for a store review and shows that dialog.
 * opportunityToDisplayPrompt stops if the last prompt falls within the configured gap. Otherwise
 * it prompts if the most recent launches all fall within the launch period, and failing that it
 * prompts once enough issues are read. The tracker, built on the given SharedPreferences, supplies
 * the launch dates, issue count and last prompt date, and is told about each shown prompt.
 */
package fi.selbenix.maggio.library.reviews

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.model.AppDebugInfoProviderHolder
import java.util.Calendar

class ReviewPromptManager(private val config: ReviewPromptConfig, sharedPreferences: SharedPreferences) {

    companion object {
        /**
         * Process-wide holder for a manager instance, null until something assigns it.
         */
        var configuredInstance: ReviewPromptManager? = null
    }

    /**
     * The tracker receives twice the configured launch count, e.g. 10 when times is 5.
     */
    val tracker = ReviewPromptTracker(2 * config.appLaunches.times, sharedPreferences)

    private fun showPrompt(context: Context) {
        val onClickListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // Send user to play store
                    val appPackageName: String = context.packageName
                    // The market URI targets this app's own package; if no app handles it,
                    // startActivity throws and the error is only logged, yet the dialog is still
                    // dismissed.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
                    try {
                        ContextCompat.startActivity(context, intent, null)
                    }
                    catch (e: ActivityNotFoundException) {
                        Log.error("Unable to open play store for review")
                    }
                    dialog.dismiss()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    // Close dialog
                    dialog.dismiss()
                }
            }
        }

        val appName = AppDebugInfoProviderHolder.appDebugInfoProvider?.appName
        val textConfig = config.textConfig
        val alertDialogBuilder = AlertDialog.Builder(context)
                .setTitle(textConfig.title.replace("{{appname}}", appName.orEmpty()))
                .setMessage(textConfig.message)
                .setPositiveButton(textConfig.yesText, onClickListener)
                .setNegativeButton(textConfig.noText, onClickListener)

        // onPromptRequested runs only after show() returns without throwing, so a failed attempt
        // is never reported to the tracker.
        try {
            alertDialogBuilder.create().show()
            tracker.onPromptRequested()
        }
        catch (e: Exception) {
            Log.error("Error trying to show the review prompt")
        }
    }

    fun opportunityToDisplayPrompt(activity: Context) {
        //Check if we have prompted recently
        val lastPromptDate = tracker.lastPromptDate
        if (lastPromptDate != null) {
            val checkDate = Calendar.getInstance()
            // Example: with a 30-day minimum, a prompt from 10 days ago is later than now minus 30
            // days, so the method returns without prompting.
            checkDate.add(Calendar.DAY_OF_YEAR, -config.minimumDaysBetweenPrompts)
            if (lastPromptDate > checkDate.time) {
                //Prompted recently
                return
            }
        }

        //determine if we should prompt
        var appLaunchs = tracker.appLaunches
        // Keeps only the last times entries; e.g. 7 launches with times 5 keeps indices 2 to 6,
        // and the first of those is checked below.
        if (appLaunchs.size > config.appLaunches.times) {
            //grab last n
            appLaunchs = appLaunchs.subList(appLaunchs.size - config.appLaunches.times, appLaunchs.size)
        }
        val firstAppLaunchDate = appLaunchs.firstOrNull()
        if (firstAppLaunchDate != null) {
            val checkDate = Calendar.getInstance()
            checkDate.add(Calendar.DAY_OF_YEAR, -config.appLaunches.periodDays)
            // Both parts must hold: at least times launches exist, and the first kept launch is no
            // older than periodDays, meaning that many launches happened inside the period.
            if (appLaunchs.size >= config.appLaunches.times && firstAppLaunchDate >= checkDate.time) {
                //Prompt the user
                showPrompt(activity)
                return
            }
        }

        //If we dont find any code above that prompts a user, we will drop into checking read issues

        //Issues
        if (tracker.issuesRead < config.editionsIssuesRead) {
            //not enough issues
            return
        }

        //Prompt the user
        showPrompt(activity)
    }
}

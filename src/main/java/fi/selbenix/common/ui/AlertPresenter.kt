package fi.selbenix.common.ui

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.common.CommonIntentLauncher
import fi.selbenix.common.appconfig.AlertDescription
import fi.selbenix.common.utils.AndroidVersionUtils
import java.util.Date

public object AlertPresenter {
    public fun presentAlerts(
        context: Context,
        alerts: List<AlertDescription>,
        sharedPreferencesIdentifier: String? = null,
    ) {
        // An empty list shows nothing. Alerts are chained: each one is shown or skipped before the
        // next is handled.
        val alert = alerts.firstOrNull() ?: return

        presentAlert(
            context = context,
            sharedPreferences = sharedPreferencesIdentifier?.let { context.getSharedPreferences(it, Context.MODE_PRIVATE) }
                ?: AndroidVersionUtils.legacyPreferences(context),
            description = alert,
        ) {
            val nextAlerts = alerts.drop(1)
            if (nextAlerts.isNotEmpty()) {
                presentAlerts(context, nextAlerts, sharedPreferencesIdentifier)
            }
        }
    }

    private fun presentAlert(context: Context, sharedPreferences: SharedPreferences, description: AlertDescription, showNextAlert: () -> Unit) {
        val versionCode = AndroidVersionUtils.packageInfo(context).versionCode

        val maxVersion = description.maxVersion
        // There is one timestamp per alert identifier. A value of 0 means the alert has never been
        // shown.
        val lastShownKey = "lastshown ${description.identifier}"
        val lastTimeShown: Long = sharedPreferences.getLong(lastShownKey, 0)
        val now = Date().time

        // ALWAYS alerts repeat only after more than 5 * 60 * 1000 = 300000 ms (five minutes) since
        // the last showing.
        val secondsSickToNag300 = description.nagType == AlertDescription.NagType.ALWAYS && now - lastTimeShown > 5 * 60 * 1000
        val onceOnly = description.nagType == AlertDescription.NagType.ONCE && lastTimeShown != 0L
        val any = description.nagType == AlertDescription.NagType.ALWAYS_QUIT
        // An alert edited after its last showing is shown again, whatever its nag type.
        val modifiedAfterShow = (description.modified?.time ?: 0L) > lastTimeShown

        // The version cap wins over every nag rule.
        if (maxVersion != null && versionCode > maxVersion) {
            // Ignore this alert, it was eligible to be shown but app is newer than the alert prescribes.
            showNextAlert()
        } else if (!secondsSickToNag300 && !onceOnly && !any && !modifiedAfterShow) {
            // Ignore this alert, it was eligible to be shown once, and we have already done our duty.
            showNextAlert()
        } else {
            // The dialog does not block, so the timestamp is stored as soon as the alert is shown,
            // not when it is dismissed.
            showAlert(context, description, showNextAlert)

            // Remember when the alert was shown.
            sharedPreferences.edit()
                .putLong(lastShownKey, now)
                .apply()
        }
    }

    private fun showAlert(context: Context, description: AlertDescription, continueCallback: (() -> Unit)?) {
        val builder = AlertDialog.Builder(context)
            .setTitle(description.title)
            .setItems(
                description.buttons.map { it.title }.toTypedArray(),
            ) { _, i ->
                // Open the link if one is supplied.
                description.buttons[i].actionUrl?.let { CommonIntentLauncher.openUrl(it.toString(), context) }

                // A forced-quit alert closes the app.
                if (description.nagType == AlertDescription.NagType.ALWAYS_QUIT) {
                    // For ALWAYS_QUIT the process exits here, so later alerts in the chain are
                    // never shown.
                    System.exit(0)
                }

                continueCallback?.invoke()
            }

        builder.setOnCancelListener {
            if (description.nagType == AlertDescription.NagType.ALWAYS_QUIT) {
                // Dismissing without choosing a button also quits for ALWAYS_QUIT.
                System.exit(0)
            }

            continueCallback?.invoke()
        }
        builder.create().show()
    }
}

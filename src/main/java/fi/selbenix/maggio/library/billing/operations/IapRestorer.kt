/*
 * Restores in-app purchases through the purchase manager when the news paywall is enabled.
 * Otherwise it shows a long error toast on the current activity, using text from the locale
 * context.
 */
package fi.selbenix.maggio.library.billing.operations

import android.app.Activity
import android.content.Context
import android.widget.Toast
import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder

class IapRestorer(
    private val isNewsPaywallEnabled: Boolean,
    private val purchaseManager: PurchaseManager?,
    private val activityProvider: () -> Activity?
) {
    /**
     * Read once when the restorer is built and reused for every restore call.
     */
    private val localeContext: LocaleContext = LocaleContextHolder.getLocaleContext()

    fun restorePurchases() {
        val activity = activityProvider()

        val failRestoreMessage = { context: Context ->
            Toast.makeText(context, localeContext.getString(R.string.ui_detail_error_restore), Toast.LENGTH_LONG).show()
        }

        if (isNewsPaywallEnabled) {
            // A null manager makes this a silent no-op, with no error toast.
            purchaseManager?.restorePurchases()
        } else if (activity != null) {
            failRestoreMessage(activity)
        }
    }
}

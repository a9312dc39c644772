/*
 * Chooses and posts a localized toast after a subscription restore, and uses the restorer's
 * automatic-restore flag to keep silent about failures or empty results the user didn't ask for;
 * with no restorer every result is reported.
 */
package fi.selbenix.maggio.library.ui

import android.widget.Toast
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.billing.operations.AutomaticIapRestorer
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.ForegroundToastPoster
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder

class SubscriptionRestoreUiNotifier @JvmOverloads constructor(private val automaticIapRestorer: AutomaticIapRestorer? = null) {
  private val localeContext: LocaleContext = LocaleContextHolder.localeContext

  fun notifyUserIfNeeded(info: InAppPurchaseDescriptions?, errors: Boolean) {
    val restoringAutomatically = automaticIapRestorer?.restoringPaywallPurchasesAutomatically ?: false

    // The flag is cleared before any early return, so it covers one notification only.
    automaticIapRestorer?.restoringPaywallPurchasesAutomatically = false

    if (restoringAutomatically && errors) {
      return
    }

    val noActiveEntitlement = info?.subscriptions.isNullOrEmpty()

    // An automatic restore that found no subscriptions stays silent, while a manual one is told.
    if (noActiveEntitlement && restoringAutomatically) {
      return
    }

    // Errors take precedence, so errors with no subscriptions shows the error message.
    val message = when {
      errors -> localeContext.getString(R.string.ui_detail_error_restore)

      noActiveEntitlement -> localeContext.getString(R.string.ui_no_subscription_to_restore)

      else -> localeContext.getString(R.string.ui_subscription_restored)
    }

    (Provider.toastPoster.get() as ForegroundToastPoster?)?.post(message, Toast.LENGTH_SHORT)
  }
}

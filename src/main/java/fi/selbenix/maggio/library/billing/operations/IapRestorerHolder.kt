package fi.selbenix.maggio.library.billing.operations

import android.app.Activity
import fi.selbenix.maggio.library.billing.PurchaseManager

/**
 * Holds the IapRestorer that the library screen configures, for the settings screen's restore.
 */
object IapRestorerHolder {
    var iapRestorer: IapRestorer? = null
        private set

    fun configure(isNewsPaywallEnabled: Boolean, purchaseManager: PurchaseManager?, activityProvider: () -> Activity?) {
        iapRestorer = IapRestorer(isNewsPaywallEnabled, purchaseManager, activityProvider)
    }
}

/*
 * Runs the purchase restore at most once per instance. The first restorePaywallPurchases call sets
 * both flags and asks the PurchaseManager to restore, and later calls return at once. The
 * restoring flag stays true until a caller clears it through the setter.
 */
package fi.selbenix.maggio.library.billing.operations;

import fi.selbenix.maggio.library.billing.PurchaseManager;

import kotlin.jvm.internal.Intrinsics;

public final class AutomaticIapRestorer {
    private boolean automaticPaywallPurchasesRestorePerformed;
    private boolean restoringPaywallPurchasesAutomatically;

    public final boolean getRestoringPaywallPurchasesAutomatically() {
        return this.restoringPaywallPurchasesAutomatically;
    }

    public final void restorePaywallPurchases(PurchaseManager purchaseManager) {
        Intrinsics.checkNotNullParameter(purchaseManager, "purchaseManager");
        if (this.automaticPaywallPurchasesRestorePerformed) {
            return;
        }
        // The flags are set before the call, so code reached from restorePurchases already reads
        // the restoring flag as true.
        this.automaticPaywallPurchasesRestorePerformed = true;
        this.restoringPaywallPurchasesAutomatically = true;
        purchaseManager.restorePurchases();
    }

    public final void setRestoringPaywallPurchasesAutomatically(boolean restoringPaywallPurchasesAutomatically) {
        this.restoringPaywallPurchasesAutomatically = restoringPaywallPurchasesAutomatically;
    }
}

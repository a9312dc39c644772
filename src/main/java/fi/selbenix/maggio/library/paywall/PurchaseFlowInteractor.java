/*
 * Reacts to the purchase flow view's listener events: closing, restoring purchases, and starting a
 * purchase. A purchase starts by resolving a product identifier through the IAP context and
 * passing the product to the purchase manager with a subscription upgrade check. The purchase
 * manager, the IAP context and the close listener may each be null, and the actions that need them
 * then do nothing. Construction registers the presenter as the IAP context's purchase error
 * listener, so purchase errors go to the view rather than to this class.
 */
package fi.selbenix.maggio.library.paywall;

import fi.selbenix.maggio.library.billing.InAppBillingProduct;
import fi.selbenix.maggio.library.billing.PurchaseManager;
import fi.selbenix.maggio.library.billing.PurchaseManagerExtensionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class PurchaseFlowInteractor implements PurchaseFlowViewPresenter.Listener {
    private final Function0 closeListener;
    private final PaywallIapContext paywallIapContext;
    private final PurchaseFlowViewPresenter purchaseFlowViewPresenter;
    private final PurchaseManager purchaseManager;

    public PurchaseFlowInteractor(PurchaseFlowViewPresenter purchaseFlowViewPresenter, PurchaseManager purchaseManager, PaywallIapContext paywallIapContext, Function0 closeListener) {
        Intrinsics.checkNotNullParameter(purchaseFlowViewPresenter, "purchaseFlowViewPresenter");
        this.purchaseFlowViewPresenter = purchaseFlowViewPresenter;
        this.purchaseManager = purchaseManager;
        this.paywallIapContext = paywallIapContext;
        this.closeListener = closeListener;
        if (paywallIapContext != null) {
            // Registered once, at construction. Without an IAP context no error listener is set.
            paywallIapContext.setPurchaseErrorListener(purchaseFlowViewPresenter);
        }
    }

    /**
     * The close button and a close request both come here, so they behave the same. The optional
     * close listener runs before the presenter is disposed.
     */
    private final void closeView() {
        Function0 listener = this.closeListener;
        if (listener != null) {
            listener.invoke();
        }
        this.purchaseFlowViewPresenter.dispose(true);
    }

    @Override // fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter.Listener
    public void onCloseButtonClicked() {
        closeView();
    }

    @Override // fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter.Listener
    public void onCloseViewRequest() {
        closeView();
    }

    /**
     * Meter reset clicks are ignored here.
     */
    @Override // fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter.Listener
    public void onResetMeterClicked() {
    }

    @Override // fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter.Listener
    public void onRestorePurchases() {
        PurchaseManager purchaseManager = this.purchaseManager;
        if (purchaseManager != null) {
            purchaseManager.restorePurchases();
        }
    }

    @Override // fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter.Listener
    public void onStartPurchase(String productIdentifier) {
        Intrinsics.checkNotNullParameter(productIdentifier, "productIdentifier");
        PaywallIapContext paywallIapContext = this.paywallIapContext;
        if (paywallIapContext != null) {
            InAppBillingProduct productForIdentifier = paywallIapContext.productForIdentifier(productIdentifier);
            // An identifier the IAP context does not know yields null, and the request ends
            // without any callback to the view.
            if (productForIdentifier != null) {
                PurchaseManager purchaseManager = this.purchaseManager;
                if (purchaseManager != null) {
                    PurchaseManagerExtensionsKt.purchaseWithSubscriptionUpgradeCheck(purchaseManager, productForIdentifier);
                }
            }
        }
    }
}

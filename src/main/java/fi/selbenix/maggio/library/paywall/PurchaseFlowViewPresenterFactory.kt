/*
 * Builds PurchaseFlowViewPresenter instances for named HTML assets, sharing the constructor's
 * server port, provider, paywall, IAP context and access information. Each presenter gets its own
 * PurchaseFlowInteractor as its listener.
 */
package fi.selbenix.maggio.library.paywall

import android.view.ViewGroup

import fi.selbenix.maggio.library.billing.PurchaseManager
import fi.selbenix.maggio.library.ui.WebViewMediaUploadHelper
import fi.selbenix.rxjava.Single

class PurchaseFlowViewPresenterFactory(
    private val httpServerPort: Int,
    private val htmlProvider: AssetPackHtmlProvider,
    private val containerView: ViewGroup,
    private val paywall: NewsPaywall?,
    private val iapContext: PaywallIapContext?,
    private val accessInformation: Single<String>,
    private val purchaseManager: PurchaseManager?
) {

    /**
     * A non-null containerView argument overrides the factory's container. When it is null, the
     * container passed at construction is used.
     */
    internal fun presenterFromAsset(
        assetName: String,
        containerView: ViewGroup? = null,
        configuration: PurchaseFlowViewPresenter.Configuration =
            PurchaseFlowViewPresenter.Configuration(),
        mediaUploadHelper: WebViewMediaUploadHelper? = null,
        dismiss: (() -> Unit)? = null
    ): PurchaseFlowViewPresenter {
        val htmlDesc = AssetPackHtmlFile.File(assetName)
        val presenter = PurchaseFlowViewPresenter(
            httpServerPort,
            htmlProvider,
            htmlDesc,
            containerView ?: this.containerView,
            paywall,
            iapContext,
            accessInformation,
            configuration = configuration,
            mediaUploadHelper = mediaUploadHelper
        )
        // The interactor is attached after construction because it needs the presenter itself,
        // along with the purchase manager, the IAP context and the dismiss callback.
        presenter.listener =
            PurchaseFlowInteractor(presenter, purchaseManager, iapContext, dismiss)
        return presenter
    }
}

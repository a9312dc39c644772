/*
 * Applies a successful updateHtmlContext result to the web view captured when that update began.
 * It runs the MRAID injection script first, then passes the remaining article count, products,
 * access string, profile, restore flag and IAP context to PaywallHtmlContext.updateContext.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.maggio.library.billing.SimpleIapProduct

class UpdateHtmlContextHandler(
    private val webViewWrapper: MraidWebViewWrapper,
    private val presenter: PurchaseFlowViewPresenter,
    private val subscriptionProducts: List<SimpleIapProduct>,
    private val isRestoring: Boolean,
) : (Pair<String, String>) -> Unit {
    override fun invoke(pair: Pair<String, String>) {
        val (mraidInjectionContext, accessInformation) = pair

        webViewWrapper.evaluateJavascript(mraidInjectionContext)

        // With no paywall, the page is told that zero free articles remain.
        val remainingFreeArticles = presenter.paywall?.numberOfRemainingFreeArticles ?: 0

        PaywallHtmlContext.updateContext(
            webViewWrapper,
            remainingFreeArticles,
            subscriptionProducts,
            accessInformation,
            presenter.userProfile,
            isRestoring,
            presenter.iapContext
        )
    }
}

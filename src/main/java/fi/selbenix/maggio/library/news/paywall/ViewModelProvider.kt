/*
 * Works out the paywall ViewModel for an article from its access state. viewModel asks the
 * NewsPaywall for the article's access state as a Single and maps each emitted state through
 * viewModelFromAccessState. That method picks the UI State, the strip texts and the HTML files
 * from the paywall's meter config. In two branches it also checks whether the
 * AssetPackHtmlProvider returns a paywall overlay file. Without a paywall the result is a NONE
 * model with zero free stories left.
 */
package fi.selbenix.maggio.library.news.paywall

import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider
import fi.selbenix.maggio.library.paywall.NewsArticleAccessSource
import fi.selbenix.maggio.library.paywall.NewsArticleAccessState
import fi.selbenix.maggio.library.paywall.NewsPaywall
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.rxjava.Single

internal class ViewModelProvider(private val paywall: NewsPaywall?, private val paywallHtmlProvider: AssetPackHtmlProvider) {
    /**
     * Captured once at construction from the shared holder and used only for the fallback
     * get-access button title.
     */
    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.getLocaleContext()

    private fun viewModelFromAccessState(state: NewsArticleAccessState, paywall: NewsPaywall): ViewModel {
        // The paywall's own access text wins, and the localized default only fills in when it is
        // null.
        val localizedAccessText = paywall.getAccessText ?: localeContext.getString(R.string.ui_paymeter_get_access_button_title)
        // When the config hides the meter strip, each metered state below still sets the
        // get-access text but leaves meterStripText null.
        val hideMeterStrip = paywall.meter.meterConfig.hideMeterStrip
        when (state) {
            is NewsArticleAccessState.HasAccess -> {
                val accessSource = state.source
                // Full access, entitlements or free articles show nothing, while any other access
                // source gets the meter strip with the remaining-articles text.
                return if ((accessSource is NewsArticleAccessSource.AccessToEverything) ||
                    (accessSource is NewsArticleAccessSource.Entitlements) ||
                    (accessSource is NewsArticleAccessSource.Free)) {
                    ViewModel(ViewModel.State.NONE, freeStoriesLeft = paywall.numberOfRemainingFreeArticles)
                } else {
                    ViewModel(ViewModel.State.METER_STRIP,
                        meterStripText = if (hideMeterStrip) null else paywall.remainingFreeArticlesStateText,
                        meterStripGetAccessText = localizedAccessText,
                        freeStoriesLeft = paywall.numberOfRemainingFreeArticles)
                }
            }
            is NewsArticleAccessState.CanBeAccessedViaMeteredPaywall -> {
                return ViewModel(ViewModel.State.METER_OVERLAY,
                    meterStripText = if (hideMeterStrip) null else paywall.remainingFreeArticlesStateText,
                    meterStripGetAccessText = localizedAccessText,
                    meterOverlayFile = AssetPackHtmlFile.MeteredArticleOverlay,
                    freeStoriesLeft = paywall.numberOfRemainingFreeArticles)
            }
            is NewsArticleAccessState.MeteredPaywallNeedsEntitlements,
            is NewsArticleAccessState.MeteredPaywallFull -> {
                val paywallConfig = paywall.meter.meterConfig
                // The full-screen paywall is used only when the config asks for it and the state
                // is MeteredPaywallFull, so MeteredPaywallNeedsEntitlements always takes the else
                // path.
                val showFullScreenPaywall: Boolean = paywallConfig.showFullPaywallWhenAllArticlesUsed && state is NewsArticleAccessState.MeteredPaywallFull

                if (showFullScreenPaywall) {
                    return ViewModel(ViewModel.State.PAYWALL,
                        paywallFile = AssetPackHtmlFile.PaywallScreen,
                        freeStoriesLeft = paywall.numberOfRemainingFreeArticles
                    )
                } else {
                    // The provider's answer decides the state: with an overlay file the result is
                    // PAYWALL_OVERLAY with no paywallFile, and without one it is PAYWALL with
                    // PaywallScreen as paywallFile.
                    val paywallOverlayHtmlFile = paywallHtmlProvider.file(AssetPackHtmlFile.PaywallOverlay)
                    val shouldLoadOverlay = paywallOverlayHtmlFile != null
                    val viewModelState = if (shouldLoadOverlay) ViewModel.State.PAYWALL_OVERLAY else ViewModel.State.PAYWALL
                    return ViewModel(viewModelState,
                        meterStripText = if (hideMeterStrip) null else paywall.remainingFreeArticlesStateText,
                        meterStripGetAccessText = localizedAccessText,
                        meterOverlayFile = AssetPackHtmlFile.PaywallScreen,
                        paywallFile = if (viewModelState == ViewModel.State.PAYWALL) AssetPackHtmlFile.PaywallScreen else null,
                        paywallOverlayFile = AssetPackHtmlFile.PaywallOverlay,
                        freeStoriesLeft = paywall.numberOfRemainingFreeArticles)
                }
            }
            is NewsArticleAccessState.NeedsPremiumAccess -> {
                return ViewModel(ViewModel.State.PAYWALL,
                    paywallFile = AssetPackHtmlFile.PaywallScreen,
                    freeStoriesLeft = paywall.numberOfRemainingFreeArticles)
            }
            is NewsArticleAccessState.NeedsPremiumAccessWithPaywallOverlay -> {
                return ViewModel(ViewModel.State.PAYWALL_OVERLAY,
                    paywallOverlayFile = AssetPackHtmlFile.PaywallOverlay,
                    freeStoriesLeft = paywall.numberOfRemainingFreeArticles)
            }
            is NewsArticleAccessState.NoAccess -> {
                // Unlike the metered branch, a missing overlay file here falls back to NONE rather
                // than PAYWALL, though paywallOverlayFile is still set.
                val paywallOverlayHtmlFile = paywallHtmlProvider.file(AssetPackHtmlFile.PaywallOverlay)
                val shouldLoadOverlay = paywallOverlayHtmlFile != null
                val viewModelState = if (shouldLoadOverlay) ViewModel.State.PAYWALL_OVERLAY else ViewModel.State.NONE
                return ViewModel(viewModelState,
                    paywallOverlayFile = AssetPackHtmlFile.PaywallOverlay,
                    freeStoriesLeft = paywall.numberOfRemainingFreeArticles)
            }
            is NewsArticleAccessState.Unknown -> {
                return ViewModel(ViewModel.State.NONE,
                    freeStoriesLeft = paywall.numberOfRemainingFreeArticles
                )
            }
        }
    }

    fun viewModel(article: NewsArticle): Single<ViewModel> {
        // A null paywall short-circuits to a Single of a NONE model with zero free stories,
        // without asking for any access state.
        val paywall = paywall ?: return Single.just(ViewModel(ViewModel.State.NONE, freeStoriesLeft = 0))
        val accessState = paywall.accessStateForArticle(article)
        // The local non-null paywall is passed along, so the mapping function needs no recheck of
        // the nullable property.
        return accessState.map { viewModelFromAccessState(it, paywall) }
    }
}

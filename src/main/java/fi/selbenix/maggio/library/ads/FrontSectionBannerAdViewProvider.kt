package fi.selbenix.maggio.library.ads

import android.content.Context
import fi.selbenix.common.AdViewContainer
import fi.selbenix.maggio.library.news.banner.NewsBannerAd

/**
 * Stand-in for the front section's banner ads (an ad service is not rebuilt): it makes a
 * BannerAdView per feed ad through the given ad view factory and passes visibility on to it. The
 * ad stand-ins load no ad, so the views stay empty.
 */
class FrontSectionBannerAdViewProvider(
    private val context: Context,
    private val adViewProvider: (String, String) -> AdViewContainer?,
    private val storage: FrontSectionBannerAdStorage,
) {
    private var adsAreVisible = false

    fun getBannerAdViews(): FrontSectionBannerAdStorage = storage

    /** The banner view of the ad, made on first use. */
    fun bannerAdView(ad: NewsBannerAd): BannerAdView =
        storage[ad.id] ?: BannerAdView(context, adViewProvider(ad.adProvider, ad.adData ?: "")).also {
            storage[ad.id] = it
            it.adViewContainer?.load { it.showAd() }
            if (adsAreVisible) it.adViewContainer?.didAppear()
        }

    fun preloadAds(ads: List<NewsBannerAd>) {
        ads.forEach { bannerAdView(it) }
    }

    fun setAdsAreVisible(visible: Boolean) {
        adsAreVisible = visible
        storage.all.forEach { if (visible) it.adViewContainer?.didAppear() else it.adViewContainer?.didDisappear() }
    }

    /** Drops the views without telling the layout that their sizes changed. */
    fun invalidateWithoutResizeCallbacks() {
        storage.all.forEach { it.adViewContainer?.dispose() }
        storage.clear()
    }

    fun invalidate() = invalidateWithoutResizeCallbacks()
}

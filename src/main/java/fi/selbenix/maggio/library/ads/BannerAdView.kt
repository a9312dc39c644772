package fi.selbenix.maggio.library.ads

import android.content.Context
import android.widget.FrameLayout
import fi.selbenix.common.AdViewContainer

/**
 * Stand-in for the front section's banner ad view (an ad service is not rebuilt): an empty frame
 * that holds the ad container's view when one has loaded, which the ad stand-ins never do.
 */
class BannerAdView(context: Context, val adViewContainer: AdViewContainer?) : FrameLayout(context) {
    fun showAd() {
        adViewContainer?.view?.takeIf { it.parent == null }?.let { addView(it) }
    }
}

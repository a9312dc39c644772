/*
 * Holds what the paywall UI should show for one article: which State to present, the optional
 * meter strip texts, the HTML files to load and the count of free stories left.
 */
package fi.selbenix.maggio.library.news.paywall

import fi.selbenix.maggio.library.paywall.AssetPackHtmlFile

internal data class ViewModel(val state: State,
                              val meterStripText: String? = null,
                              val meterStripGetAccessText: String? = null,
                              val meterOverlayFile: AssetPackHtmlFile? = null,
                              val paywallFile: AssetPackHtmlFile? = null,
                              val paywallOverlayFile: AssetPackHtmlFile? = null,
                              val freeStoriesLeft: Int) {
    enum class State {
        PAYWALL, PAYWALL_OVERLAY, METER_OVERLAY, METER_STRIP, NONE
    }
}

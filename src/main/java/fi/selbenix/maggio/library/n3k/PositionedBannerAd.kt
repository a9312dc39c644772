/*
 * Pairs a banner ad item with its placed frame tree.
 */
package fi.selbenix.maggio.library.n3k

data class PositionedBannerAd(
    val bannerAdItem: BannerAdItem,
    val positionedItem: PositionedItem,
)

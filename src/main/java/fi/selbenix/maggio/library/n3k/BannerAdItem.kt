/*
 * Pairs banner ad info with a DisplayItem in one value.
 */
package fi.selbenix.maggio.library.n3k

data class BannerAdItem(
    val bannerAdInfo: BannerAdInfo,
    val displayItem: DisplayItem
)

/*
 * Holds a NewsBannerAd so it can be passed along as banner ad info.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.news.banner.NewsBannerAd

data class BannerAdInfo(
    val bannerAd: NewsBannerAd
)

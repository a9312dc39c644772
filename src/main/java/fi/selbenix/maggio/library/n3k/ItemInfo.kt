/*
 * A closed set of item kinds, each wrapping its own info record, so that when-matches over them
 * can be exhaustive.
 */
package fi.selbenix.maggio.library.n3k

sealed class ItemInfo {

    data class Title(val info: TitleInfo) : ItemInfo()

    data class Article(val info: ArticleInfo) : ItemInfo()

    data class BannerAd(val info: BannerAdInfo) : ItemInfo()
}

/*
 * Wraps the three kinds of positioned list entries so callers can reach the shared PositionedItem
 * without matching on the type.
 */
package fi.selbenix.maggio.library.n3k

sealed class ListPositionedItem {
    data class Article(val positionedArticle: PositionedArticle) : ListPositionedItem()
    data class SectionTitle(val title: PositionedSectionTitle) : ListPositionedItem()
    data class BannerAd(val bannerAd: PositionedBannerAd) : ListPositionedItem()

    /**
     * Null for section titles and banner ads, so articles can be picked out without a type check.
     */
    val article: PositionedArticle?
        get() = (this as? Article)?.positionedArticle

    val positionedItem: PositionedItem
        get() = when (this) {
            is Article -> this.positionedArticle.positionedItem
            is SectionTitle -> this.title.positionedItem
            is BannerAd -> this.bannerAd.positionedItem
        }
}

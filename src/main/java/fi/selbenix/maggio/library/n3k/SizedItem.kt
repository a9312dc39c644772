package fi.selbenix.maggio.library.n3k

/**
 * A sealed class representing an item of any type that results from final layout.
 */
sealed class SizedItem {
    data class Title(val item: TitleItem) : SizedItem()

    data class Article(val item: ArticleItem) : SizedItem()

    data class BannerAd(val item: BannerAdItem) : SizedItem()

    /**
     * The underlying [ArticleItem], if any.
     */
    val article: ArticleItem?
        get() = (this as? Article)?.item

    /**
     * The underlying [DisplayItem].
     */
    val displayItem: DisplayItem
        get() =
            when (this) {
                is Article -> item.displayItem
                is Title -> item.displayItem
                is BannerAd -> item.displayItem
            }

    /**
     * Titles and banner ads always start a group; only articles carry their own flag.
     */
    val isFirstInGroup: Boolean
        get() =
            when (this) {
                is Article -> item.articleInfo.isFirstInGroup
                is Title -> true
                is BannerAd -> true
            }

    /**
     * Titles and banner ads are never inside a carousel.
     */
    val isInsideCarousel: Boolean
        get() = article?.articleInfo?.isInsideCarousel ?: false
}

/*
 * Bundles the swiper's articles, ToC sections, content file path and feed-URL-to-tab mapping, and
 * flattens them into a Parcel in a fixed order that Creator reads back in the same order.
 */
package fi.selbenix.maggio.library.news

import android.os.Parcel
import android.os.Parcelable

/**
 * [ArticleSwiperContent] combines the articles shown in the article swiper with some additional
 * details (the ToC sections, the content file path and the feed URL to tab id mapping).
 */
data class ArticleSwiperContent(
    val articles: List<NewsArticle>,
    val sections: List<TocViewEntry> = emptyList(),
    var contentFilePath: String? = null,
    private val feedUrlToTabIdMap: Map<String, String> = emptyMap(),
) : Parcelable {

    /**
     * Returns null when the article's source feed URL has no tab mapping.
     */
    fun tabIdForArticle(article: NewsArticle): String? {
        return feedUrlToTabIdMap[article.sourceFeedUrl]
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes count-prefixed articles, count-prefixed sections, the path, then the map size
     * followed by alternating key and value strings; createFromParcel must mirror this order or
     * every later read shifts.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(articles.size)
        articles.forEach {
            it.writeToParcel(out, flags)
        }
        out.writeInt(sections.size)
        sections.forEach { section: TocViewEntry ->
            section.writeToParcel(out, flags)
        }
        out.writeString(contentFilePath)
        out.writeInt(feedUrlToTabIdMap.size)
        feedUrlToTabIdMap.forEach { (key, value) ->
            out.writeString(key)
            out.writeString(value)
        }
    }

    class Creator : Parcelable.Creator<ArticleSwiperContent> {
        override fun createFromParcel(parcel: Parcel): ArticleSwiperContent {
            val articles = mutableListOf<NewsArticle>().apply {
                repeat(parcel.readInt()) {
                    add(NewsArticle.CREATOR.createFromParcel(parcel))
                }
            }
            val sections = mutableListOf<TocViewEntry>().apply {
                repeat(parcel.readInt()) {
                    add(TocViewEntry.CREATOR.createFromParcel(parcel))
                }
            }
            val contentFilePath = parcel.readString()
            val feedUrlToTabIdMap = mutableMapOf<String, String>().apply {
                repeat(parcel.readInt()) {
                    // Reads the key before the value, matching the write order; both must be
                    // non-null, since a null string fails the assertion.
                    this[parcel.readString()!!] = parcel.readString()!!
                }
            }
            return ArticleSwiperContent(articles, sections, contentFilePath, feedUrlToTabIdMap)
        }

        override fun newArray(size: Int): Array<ArticleSwiperContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ArticleSwiperContent> = Creator()
    }
}

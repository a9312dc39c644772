/*
 * Defines the swiper's content: an ordered list of entries that mixes ad slots with articles, and
 * events that report an added index range, a single removal or a general state change.
 */
package fi.selbenix.maggio.library.news

public interface NewsArticleFragmentArticles {
    public sealed class SwiperEntry {
        public data class SlotAd(val slotName: String) : SwiperEntry()
        public data class Article(val article: NewsArticleIdentification, val topSectionName: String) : SwiperEntry()
    }

    public sealed class Event {
        /**
         * Holds the positions of the new entries, for example 3..5 when three entries are appended
         * to a list of three.
         */
        public data class EntriesAdded(val indexes: IntRange) : Event()
        public data class EntryRemoved(val index: Int) : Event()
        public object StateUpdated : Event()
    }

    public val sections: List<TocViewEntry>

    public fun entries(): List<SwiperEntry>

    public fun removeEntry(index: Int)

    public fun didShowEntryAt(index: Int)

    public fun tabIdForArticle(article: NewsArticle): String?
}

/*
 * News feed entries tell through getItemType whether they are an article or an ad. The nested enum
 * also exposes its constants as an entries list.
 */
package fi.selbenix.maggio.library.news;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public interface NewsItem {
    NewsItemType getItemType();

    public enum NewsItemType {
        ARTICLE,
        AD;

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries<NewsItemType> getEntries() {
            return $ENTRIES;
        }
    }
}

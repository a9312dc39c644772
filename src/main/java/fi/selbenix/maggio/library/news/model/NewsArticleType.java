/*
 * Lists the two article kinds, NORMAL and FEATURE, and exposes them as an EnumEntries list built
 * once from values().
 */
package fi.selbenix.maggio.library.news.model;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum NewsArticleType {
    NORMAL,
    FEATURE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<NewsArticleType> getEntries() {
        return $ENTRIES;
    }
}

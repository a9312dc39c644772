/*
 * Lists the layout styles a news list cell can take, with a cached read-only list of the entries.
 */
package fi.selbenix.maggio.library.news.styles;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum NewsListCellLayoutStyle {
    BIG,
    FEATURED,
    SMALL,
    SMALL_GROUP_ITEM,
    FULL_WIDTH_TEXT,
    CAROUSEL_CARD,
    UNRECOGNIZED,
    NONE;

    /**
     * Built once from values(), so getEntries does not copy the array on each call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

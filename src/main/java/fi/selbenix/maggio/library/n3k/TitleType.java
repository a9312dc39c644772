/*
 * Lists the three kinds of title item and exposes the enum's entries as a list through getEntries.
 */
package fi.selbenix.maggio.library.n3k;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum TitleType {
    CAROUSEL,
    COLLECTION,
    SMALL_LIST_GROUP;
    
    /**
     * Built once from values(), so getEntries does not copy the constants array on each call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

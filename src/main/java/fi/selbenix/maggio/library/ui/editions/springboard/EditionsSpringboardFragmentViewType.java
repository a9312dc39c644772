/*
 * Enumerates three view types and exposes them through a Kotlin EnumEntries list built once from
 * values().
 */
package fi.selbenix.maggio.library.ui.editions.springboard;


import kotlin.enums.EnumEntries;

public enum EditionsSpringboardFragmentViewType {
    PRODUCT,
    EDITORIAL_HEADER,
    EDITION;

    private static final EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}

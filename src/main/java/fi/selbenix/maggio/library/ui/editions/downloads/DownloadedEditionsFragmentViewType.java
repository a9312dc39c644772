/*
 * Two downloads list row kinds; the margin decoration maps adapter view types to them by ordinal.
 */
package fi.selbenix.maggio.library.ui.editions.downloads;


import kotlin.enums.EnumEntries;

public enum DownloadedEditionsFragmentViewType {
    HEADER,
    EDITION;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

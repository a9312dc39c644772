/*
 * Enumerates four layout modes for the latest editions view, exposed in declaration order through
 * Kotlin EnumEntries.
 */
package fi.selbenix.maggio.library.ui.editions.latesteditions;


import kotlin.enums.EnumEntries;

public enum LatestEditionsViewLayoutMode {
    FILL_WIDTH,
    REDUCED_HEIGHT,
    FILL_WIDTH_EXTRA_HEIGHT,
    LESS_REDUCED_HEIGHT;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

/*
 * Three cover failure cases; getEntries returns a Kotlin EnumEntries list built once from
 * values().
 */
package fi.selbenix.editions;

import kotlin.enums.EnumEntries;

public enum CoverError {
    NO_CACHED_COVER,
    INVALID_BOUNDING_BOX,
    CANCELED;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}

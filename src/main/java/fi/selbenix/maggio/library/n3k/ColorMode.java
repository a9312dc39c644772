/*
 * Two-value color mode enum whose constants are also exposed as a cached Kotlin EnumEntries list.
 */
package fi.selbenix.maggio.library.n3k;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum ColorMode {
    DARK,
    LIGHT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

/*
 * Enumerates two text case modes, UPPER and PASS_THROUGH, with a Kotlin EnumEntries accessor.
 */
package fi.selbenix.maggio.library.ui.config;


import kotlin.enums.EnumEntries;

public enum CaseMode {
    UPPER,
    PASS_THROUGH;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

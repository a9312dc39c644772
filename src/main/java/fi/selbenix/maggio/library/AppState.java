/*
 * Lists the app's overall states; ENTRIES is built once from values(), so getEntries returns the
 * constants in declaration order.
 */
package fi.selbenix.maggio.library;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum AppState {
    UNINITIALIZED,
    SD_CARD_MISSING,
    WAITING,
    RECOVERABLE_ERROR,
    OK;

    private static final EnumEntries ENTRIES;

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    static {
        ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}

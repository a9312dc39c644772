/*
 * Names two local news screens, the editor and the empty id list, and exposes the constants as
 * Kotlin EnumEntries.
 */
package fi.selbenix.maggio.library.localnews;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum Screen {
    EDITOR,
    EMPTY_IDS_LIST;

    private static final EnumEntries<Screen> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Screen> getEntries() {
        return entries;
    }
}

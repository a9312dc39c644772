/*
 * Five cases in which opening an edition fails; getEntries returns them as a Kotlin EnumEntries
 * list built once from values().
 */
package fi.selbenix.editions;

import kotlin.enums.EnumEntries;

public enum OpenError {
    EDITION_NOT_DOWNLOADED,
    EDITION_NOT_FOUND,
    EDITION_USER_NO_ACCESS,
    EDITION_ALREADY_BEING_OPENED,
    EDITION_OPENING_ERROR;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}

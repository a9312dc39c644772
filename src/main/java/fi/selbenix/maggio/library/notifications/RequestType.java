/*
 * A two-valued kind of request, register or deregister, with a cached read-only list of entries.
 */
package fi.selbenix.maggio.library.notifications;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum RequestType {
    REGISTER,
    DEREGISTER;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

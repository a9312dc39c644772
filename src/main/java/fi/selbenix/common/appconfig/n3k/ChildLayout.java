/*
 * Enumerates two child layouts, vertical linear and horizontal flow, and exposes a cached
 * EnumEntries list through getEntries.
 */
package fi.selbenix.common.appconfig.n3k;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum ChildLayout {
    LINEAR_VERTICAL,
    FLOW_HORIZONTAL;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}

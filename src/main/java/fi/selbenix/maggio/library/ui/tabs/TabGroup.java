package fi.selbenix.maggio.library.ui.tabs;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum TabGroup {
    TAB_GROUP_LEFT,
    TAB_GROUP_CENTER,
    TAB_GROUP_RIGHT;

    /**
     * Computed once from values(); getEntries returns this same instance on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

/*
 * Four constants with no data of their own; getEntries returns them in declaration order.
 */
package fi.selbenix.maggio.library.news;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum SelectionItemAction {
    PRESENTED,
    INTERACTION_HANDLED,
    NOT_HANDLED,
    NAVIGATION_HANDLED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

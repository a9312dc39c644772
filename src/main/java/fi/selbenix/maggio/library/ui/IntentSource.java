/*
 * Two constants; getEntries returns a single list built once from values() and shared by every
 * caller.
 */
package fi.selbenix.maggio.library.ui;


import kotlin.enums.EnumEntries;

public enum IntentSource {
    NOTIFICATION,
    UNIVERSAL_LINK

    ;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

}

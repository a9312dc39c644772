package fi.selbenix.maggio.library.ui.editions.product;


import kotlin.enums.EnumEntries;

enum Orientation {
    PORTRAIT,
    LANDSCAPE,
    UNKNOWN;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

package fi.selbenix.maggio.library.ui.editions.product;


import kotlin.enums.EnumEntries;

public enum EditionsProductFragmentViewType {
    LATEST_EDITION,
    HEADER,
    EDITION;

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

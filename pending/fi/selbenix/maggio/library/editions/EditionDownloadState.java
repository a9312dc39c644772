package fi.selbenix.maggio.library.editions;

import kotlin.enums.EnumEntriesKt;


import kotlin.enums.EnumEntries;

public enum EditionDownloadState {
    DOWNLOADING,
    PREPARING_FOR_PRESENTATION,
    COMPLETED,
    CANCELLED,
    FAILED;
    
    /**
     * Built once from values(), so getEntries returns the same list without copying the array on
     * each call.
     */
    private static final EnumEntries<EditionDownloadState> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<EditionDownloadState> getEntries() {
        return ENTRIES;
    }
}

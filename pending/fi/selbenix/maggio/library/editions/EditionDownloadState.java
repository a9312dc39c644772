package fi.selbenix.maggio.library.editions;

import io.sentry.TraceContext$1;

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
    private static final EnumEntries<EditionDownloadState> ENTRIES = TraceContext$1.enumEntries(values());

    public static EnumEntries<EditionDownloadState> getEntries() {
        return ENTRIES;
    }
}

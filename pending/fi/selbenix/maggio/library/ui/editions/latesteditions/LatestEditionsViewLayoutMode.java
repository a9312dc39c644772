package fi.selbenix.maggio.library.ui.editions.latesteditions;

import io.sentry.TraceContext$1;

import kotlin.enums.EnumEntries;

public enum LatestEditionsViewLayoutMode {
    FILL_WIDTH,
    REDUCED_HEIGHT,
    FILL_WIDTH_EXTRA_HEIGHT,
    LESS_REDUCED_HEIGHT;

    /**
     * Built once from values() when the class loads, so getEntries always returns this same
     * object.
     */
    private static final EnumEntries $ENTRIES = TraceContext$1.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

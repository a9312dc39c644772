package fi.selbenix.maggio.library.n3k;

import io.sentry.TraceContext$1;

import kotlin.enums.EnumEntries;

public enum ColorMode {
    DARK,
    LIGHT;

    /**
     * Built once from values(): DARK, then LIGHT.
     */
    private static final EnumEntries $ENTRIES = TraceContext$1.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

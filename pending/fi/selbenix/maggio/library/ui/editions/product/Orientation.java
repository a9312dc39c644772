package fi.selbenix.maggio.library.ui.editions.product;

import io.sentry.TraceContext$1;

import kotlin.enums.EnumEntries;

enum Orientation {
    PORTRAIT,
    LANDSCAPE,
    UNKNOWN;

    private static final EnumEntries $ENTRIES = TraceContext$1.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

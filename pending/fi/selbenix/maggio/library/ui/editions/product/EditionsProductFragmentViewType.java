package fi.selbenix.maggio.library.ui.editions.product;

import io.sentry.TraceContext$1;

import kotlin.enums.EnumEntries;

public enum EditionsProductFragmentViewType {
    LATEST_EDITION,
    HEADER,
    EDITION;

    private static final EnumEntries $ENTRIES = TraceContext$1.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

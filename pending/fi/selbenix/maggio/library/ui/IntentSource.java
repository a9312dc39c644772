package fi.selbenix.maggio.library.ui;

import io.sentry.TraceContext$1;

import kotlin.enums.EnumEntries;

public enum IntentSource {
    NOTIFICATION,
    UNIVERSAL_LINK

    ;

    /**
     * Built once from values(), in declaration order.
     */
    private static final EnumEntries $ENTRIES = TraceContext$1.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

}

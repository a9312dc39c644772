package fi.selbenix.maggio.library.notifications;

import io.sentry.TraceContext$1;

import kotlin.enums.EnumEntries;

/**
 * Ordinals follow declaration order, so reordering changes them and getEntries.
 */
public enum RequestType {
    REGISTER,
    DEREGISTER;

    private static final EnumEntries $ENTRIES = TraceContext$1.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

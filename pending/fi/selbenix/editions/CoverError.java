package fi.selbenix.editions;

import io.sentry.TraceContext$1;

import kotlin.enums.EnumEntries;

/**
 * getEntries lists these in declaration order.
 */
public enum CoverError {
    NO_CACHED_COVER,
    INVALID_BOUNDING_BOX,
    CANCELED;

    private static final EnumEntries $ENTRIES = TraceContext$1.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

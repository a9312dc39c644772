package fi.selbenix.common.appconfig.n3k;

import io.sentry.TraceContext$1;

import kotlin.enums.EnumEntries;

/**
 * Declaration order sets each constant's ordinal, so reordering changes ordinal values.
 */
public enum ChildLayout {
    LINEAR_VERTICAL,
    FLOW_HORIZONTAL;

    private static final EnumEntries ENTRIES = TraceContext$1.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}

package fi.selbenix.maggio.library.n3k;

import io.sentry.TraceContext$1;

import kotlin.enums.EnumEntries;

public enum ArticleGrouping {
    UNGROUPED,
    INSIDE_CAROUSEL,
    INSIDE_COLLECTION,
    INSIDE_SMALL_GROUP;

    /**
     * Built once from values(), so it keeps declaration order.
     */
    private static final EnumEntries $ENTRIES = TraceContext$1.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}

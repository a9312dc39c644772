/*
 * Access levels for news analytics events, each carrying the snake_case string reported as its
 * analytics value, so METERED_ACCESS gives "metered_access".
 */
package fi.selbenix.maggio.library.news.analytics;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum NewsEventAccessLevel {
    NO_ACCESS("no_access"),
    METERED_ACCESS("metered_access");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String analyticsValue;

    NewsEventAccessLevel(String analyticsValue) {
        this.analyticsValue = analyticsValue;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getAnalyticsValue() {
        return this.analyticsValue;
    }
}

package fi.selbenix.maggio.library.localnews;

import io.sentry.TraceContext$1;

import kotlin.enums.EnumEntries;

public enum Screen {
    EDITOR,
    EMPTY_IDS_LIST;

    private static final EnumEntries<Screen> entries = TraceContext$1.enumEntries(values());

    public static EnumEntries<Screen> getEntries() {
        return entries;
    }
}

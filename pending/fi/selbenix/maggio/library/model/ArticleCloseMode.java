package fi.selbenix.maggio.library.model;

import io.sentry.TraceContext$1;

import kotlin.enums.EnumEntries;

public enum ArticleCloseMode {
    CLOSE_BUTTON("close_button"),
    SECTION_NAME("section_name");

    private static final EnumEntries<ArticleCloseMode> entries = TraceContext$1.enumEntries(values());
    private final String value;

    private ArticleCloseMode(String value) {
        this.value = value;
    }

    public static EnumEntries<ArticleCloseMode> getEntries() {
        return entries;
    }

    public final String getValue() {
        return this.value;
    }
}

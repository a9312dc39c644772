package fi.selbenix.maggio.library.model;

import kotlin.enums.EnumEntriesKt;


import kotlin.enums.EnumEntries;

public enum ArticleCloseMode {
    CLOSE_BUTTON("close_button"),
    SECTION_NAME("section_name");

    private static final EnumEntries<ArticleCloseMode> entries = EnumEntriesKt.enumEntries(values());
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

package fi.selbenix.maggio.library.util;

import kotlin.enums.EnumEntriesKt;


import kotlin.enums.EnumEntries;

public enum UniversalLinkAction {
    ARTICLE_PRESENTED,
    EDITION_PRESENTED,
    SECTION_NAVIGATION,
    SIGN_IN,
    REGISTER_USER,
    PURCHASE_FLOW,
    NOT_HANDLED;

    /**
     * Built once from values(), in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<UniversalLinkAction> getEntries() {
        return $ENTRIES;
    }
}

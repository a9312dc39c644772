/*
 * Lists the request body types and maps each to its MIME string.
 */
package fi.selbenix.common.urldownload;

import kotlin.NoWhenBranchMatchedException;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

/**
 * Supported MIME types.
 */
@SuppressWarnings("unused")
public enum ContentType {
    JSON,
    FORM;

    /**
     * Built once from values(), in declaration order, and returned by getEntries.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public String getTypeName() {
        switch (this) {
            case JSON: return "application/json";
            case FORM: return "application/x-www-form-urlencoded";
            // Reached only if a constant is added without a case here.
            default: throw new NoWhenBranchMatchedException();
        }
    }
}

/*
 * Lists the operators an expression operation node can apply: arithmetic, comparison, boolean and
 * nil-coalescing. It exposes a cached EnumEntries list through getEntries.
 */
package fi.selbenix.common.appconfig.n3k;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum ExpressionOperator {
    ADDITION,
    SUBTRACTION,
    MULTIPLICATION,
    DIVISION,
    EQUALS,
    NOT_EQUALS,
    LT,
    GT,
    LTE,
    GTE,
    AND,
    OR,
    NIL_COALESCE;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}

/*
 * Contexts a purchase flow can start from, each paired with the lowercase text returned by
 * getValue, such as "signin" for PURCHASE_FLOW_CONTEXT_SIGN_IN.
 */
package fi.selbenix.maggio.library.news;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum PurchaseFlowType {
    PURCHASE_FLOW_CONTEXT_PAYWALL("paywall"),
    PURCHASE_FLOW_CONTEXT_SIGN_IN("signin"),
    PURCHASE_FLOW_CONTEXT_PURCHASE("purchase"),
    PURCHASE_FLOW_CONTEXT_REGISTER("register");

    /**
     * Built once from values(), in declaration order, and returned by getEntries.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    PurchaseFlowType(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }
}

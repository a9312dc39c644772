/*
 * Ordered launch steps, each with an int value from 1 to 7 that equals its ordinal plus one, so
 * comparing values follows declaration order.
 */
package fi.selbenix.maggio.library;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum LaunchCompletedSteps {
    SYNC_APP_CONFIG(1),
    INIT_APP(2),
    REFRESH_ENTITLEMENTS(3),
    GET_USER_TOKEN(4),
    ENSURE_FIREBASE_ID(5),
    DOWNLOAD_ASSET_PACK(6),
    APP_READY_TO_LAUNCH(7);
    
    private static final EnumEntries ENTRIES;
    /**
     * Set once per constant in the constructor; nothing checks that values are unique.
     */
    private final int value;

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    private LaunchCompletedSteps(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    static {
        ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}

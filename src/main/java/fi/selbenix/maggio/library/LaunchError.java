/*
 * Launch failures, each tagged with a string code; some codes extend another's, such as APP_CONFIG
 * "100" and APP_CONFIG_404 "100.1", or the three FIREBASE_ID errors "103.1" to "103.3".
 */
package fi.selbenix.maggio.library;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum LaunchError {
    UNKNOWN("-1"),
    APP_CONFIG("100"),
    APP_CONFIG_404("100.1"),
    ASSET_PACK("101"),
    USER_TOKEN("102"),
    FIREBASE_ID_TIMEOUT("103.1"),
    FIREBASE_ID_RETRIEVING("103.2"),
    FIREBASE_ID_NULL("103.3");
    
    private static final EnumEntries ENTRIES;
    /**
     * As a string, the code keeps forms such as "100.1" and "-1" exactly as written.
     */
    private final String code;

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    private LaunchError(String code) {
        this.code = code;
    }

    public final String getCode() {
        return this.code;
    }

    static {
        ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}

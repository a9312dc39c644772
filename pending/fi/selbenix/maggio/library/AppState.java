package fi.selbenix.maggio.library;

import io.sentry.TraceContext$1;

import kotlin.enums.EnumEntries;

/**
 * The app's current state. Only OK lets startLaunchActivityIfNeeded skip the relaunch.
 */
public enum AppState {
    UNINITIALIZED,
    SD_CARD_MISSING,
    WAITING,
    RECOVERABLE_ERROR,
    OK;

    private static final EnumEntries $ENTRIES;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    static {
        EnumEntries enumEntries;
        enumEntries = TraceContext$1.enumEntries(values());
        $ENTRIES = enumEntries;
    }
}

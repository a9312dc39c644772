package fi.selbenix.common.urldownload;

import androidx.startup.StartupException;

import io.sentry.TraceContext$1;

import kotlin.enums.EnumEntries;

/**
 * Supported MIME types.
 */
@SuppressWarnings("unused")
public enum ContentType {
    JSON,
    FORM;

    private static final EnumEntries $ENTRIES = TraceContext$1.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public String getTypeName() {
        switch (this) {
            case JSON: return "application/json";
            case FORM: return "application/x-www-form-urlencoded";
            // Unreachable for the current constants; a new constant without a case here throws.
            default: throw new StartupException();
        }
    }
}

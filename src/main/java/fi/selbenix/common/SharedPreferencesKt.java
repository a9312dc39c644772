/*
 * Stores dates in SharedPreferences as epoch milliseconds.
 */
package fi.selbenix.common;

import android.content.SharedPreferences;

import java.util.Date;

public final class SharedPreferencesKt {
    public static final Date getDate(SharedPreferences sharedPreferences, String key) {
        long millis = sharedPreferences.getLong(key, 0L);
        // A missing key reads as 0, so it and any stored value of zero or less both come back as
        // null.
        if (millis > 0) {
            return new Date(millis);
        }
        return null;
    }

    public static final SharedPreferences.Editor putDate(SharedPreferences.Editor editor, String key, Date date) {
        return editor.putLong(key, date.getTime());
    }
}

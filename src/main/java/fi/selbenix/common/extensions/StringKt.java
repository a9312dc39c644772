/*
 * String helpers: passing on only text with visible characters, percent-encoding for URL queries,
 * and clamped prefix and suffix cuts.
 */
package fi.selbenix.common.extensions;

import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class StringKt {

    public static final String ifNotNullOrBlank(final String string, final Function1<? super String, Unit> block) {
        // Blank means empty or whitespace only; the block runs only for other strings, and those
        // strings are returned unchanged.
        if (string != null && !StringsKt.isBlank(string)) {
            block.invoke(string);
            return string;
        }
        return null;
    }

    public static final String ifNotNullOrBlank(final String string) {
        return string == null || StringsKt.isBlank(string) ? null : string;
    }

    public static final String encodeUrlQueryAllowed(final String string) {
        // Characters in this set stay literal; every other character is percent-encoded by
        // Uri.encode, so a space becomes %20.
        final String allowedChars = "!$&'()*+,-./0123456789:;=?@ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz~";
        return Uri.encode(string, allowedChars);
    }

    public static final String prefix(final String string, final int size) {
        // prefix("abcdef", 3) gives "abc"; a size past the length returns the whole string, and a
        // negative size throws.
        if (size <= string.length()) {
            return string.substring(0, size);
        }
        return string;
    }

    public static final String suffix(final String string, final int size) {
        if (size <= string.length()) {
            // suffix("abcdef", 2) takes indices 4 to 6, giving "ef"; a size past the length
            // returns the whole string.
            return string.substring(string.length() - size, string.length());
        }
        return string;
    }
}

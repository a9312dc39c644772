/*
 * Helpers for org.json values: reading a string property that must hold visible text, and turning
 * a JSONArray into a list.
 */
package fi.selbenix.common.extensions;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JSONKt {

    public static final String nonEmptyString(final JSONObject jsonObject, final String key) {
        // A missing key falls back to an empty string, so a missing, empty or whitespace-only
        // value comes back as null.
        final var value = jsonObject.optString(key, "");
        return StringsKt.isBlank(value) ? null : value;
    }

    public static final <T> List<T> toList(final JSONArray array) {
        try {
            final var result = new ArrayList<T>();
            if (array.length() > 0) {
                array.get(0);
                // The element type is reified and can only be resolved at an inlined call site
                Intrinsics.throwUndefinedForReified();
                throw null;
            }
            // An empty array gives a new, empty ArrayList.
            return result;
        } catch (final Throwable thrown) {
            // Rethrows the caught Throwable unchanged, checked exceptions included, without
            // wrapping it; the RuntimeException return type only lets the call stand in a throw
            // statement.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws E {
        throw (E) thrown;
    }
}

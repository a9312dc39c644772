/*
 * Reads JSON values as strings only when they truly are strings, so callers get null instead of an
 * exception or a conversion for absent or mistyped fields.
 */
package fi.selbenix.maggio.library.news;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import kotlin.jvm.internal.Intrinsics;

public final class NewsPhotoParserKt {
    /**
     * Looks up the key and applies the element overload, so a missing key gives null.
     */
    public static final String parseString(String key, JsonObject dict) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(dict, "dict");
        return parseString(dict.get(key));
    }

    // Returns the element's value only when it is a JSON string primitive.
    public static final String parseString(JsonElement element) {
        if (element == null) {
            return null;
        }
        if (!element.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive asJsonPrimitive = element.getAsJsonPrimitive();
        // Numbers and booleans are primitives too, so a value such as 5 or true returns null here
        // rather than being turned into text.
        if (!asJsonPrimitive.isString()) {
            return null;
        }
        return asJsonPrimitive.getAsString();
    }
}

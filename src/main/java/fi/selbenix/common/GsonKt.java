/*
 * Looks up values in Gson trees without throwing on a type mismatch, except in tryObjectWithName.
 * The OrNull and WithName helpers return null when a member is missing or holds another kind of
 * value, including JSON null. tryObjectWithName instead raises JsonParseException, so callers can
 * require an object.
 */
package fi.selbenix.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

public final class GsonKt {

    @Nullable
    public static String getStringValueOrNull(@NonNull JsonPrimitive jsonPrimitive) {
        // Only string primitives pass: a primitive holding 42 or true yields null, not its text
        // form.
        return jsonPrimitive.isString() ? jsonPrimitive.getAsString() : null;
    }

    @Nullable
    public static String getStringValueOrNull(@NonNull JsonElement jsonElement) {
        JsonPrimitive jsonPrimitive = jsonElement instanceof JsonPrimitive ? (JsonPrimitive) jsonElement : null;
        return jsonPrimitive != null ? getStringValueOrNull(jsonPrimitive) : null;
    }

    @Nullable
    public static JsonArray arrayWithName(@NonNull JsonObject jsonObject, @NonNull String name) {
        JsonElement jsonElement = jsonObject.get(name);
        return jsonElement instanceof JsonArray ? (JsonArray) jsonElement : null;
    }

    @Nullable
    public static JsonObject objectWithName(@NonNull JsonObject jsonObject, @NonNull String name) {
        JsonElement jsonElement = jsonObject.get(name);
        return jsonElement instanceof JsonObject ? (JsonObject) jsonElement : null;
    }

    @NonNull
    public static JsonObject tryObjectWithName(@NonNull JsonObject jsonObject, @NonNull String name) {
        // has() separates a missing member from a present one of the wrong kind, so each case gets
        // its own message. A member holding JSON null counts as present and fails the object check
        // below.
        if (!jsonObject.has(name)) {
            throw new JsonParseException("Expected to find array with name " + name + " in " + jsonObject);
        }
        JsonElement jsonElement = jsonObject.get(name);
        if (jsonElement instanceof JsonObject) {
            return (JsonObject) jsonElement;
        }
        throw new JsonParseException("Expected value with name " + name + " in " + jsonObject + " to be an object");
    }
}

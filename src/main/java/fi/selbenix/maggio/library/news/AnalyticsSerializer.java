/*
 * Converts nested maps and lists of plain values into a Gson JSON tree, acting as the Gson
 * serializer for String-keyed maps. The Gson entry point forwards to the Object overload, which
 * dispatches by runtime type to the Map and List overloads. Those overloads recurse back through
 * it for every value, so nested structures are built depth-first. Unsupported values and
 * non-String keys are logged rather than thrown.
 */
package fi.selbenix.maggio.library.news;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import fi.selbenix.common.Log;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

final class AnalyticsSerializer implements JsonSerializer<Map<String, ? extends Object>> {
    @Override
    public JsonElement serialize(Map<String, ? extends Object> map, Type type, JsonSerializationContext jsonSerializationContext) {
        // The cast to Object selects the dispatching overload rather than the Map one. As a
        // result, a null map becomes JsonNull instead of failing the Map overload's parameter
        // check.
        return serialize((Object) map);
    }

    public final JsonElement serialize(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof String) {
            return new JsonPrimitive((String) value);
        } else {
            if (value instanceof Boolean) {
                return new JsonPrimitive((Boolean) value);
            }
            if (value instanceof Number) {
                return new JsonPrimitive((Number) value);
            }
            if (value instanceof Map) {
                return serialize((Map<?, ?>) value);
            }
            if (value instanceof List) {
                return serialize((List<?>) value);
            }
            // A JsonPrimitive is passed through unchanged. Other JsonElement types, such as
            // JsonObject, are neither Map nor List and fall through to the error branch.
            if (value instanceof JsonPrimitive) {
                return (JsonElement) value;
            }
            // An unsupported value becomes JSON null, so one bad value does not drop its enclosing
            // object or array.
            Log.error("Unable to serialize value " + value);
            return JsonNull.INSTANCE;
        }
    }

    public final JsonObject serialize(Map<?, ?> map) {
        Intrinsics.checkNotNullParameter(map, "map");
        JsonObject jsonObject = new JsonObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object key = entry.getKey();
            // Entries whose key is not a String, including a null key, are left out of the object
            // entirely.
            if (!(key instanceof String)) {
                Log.error("Unable to serialize entry.key " + key);
            } else {
                jsonObject.add((String) key, serialize(entry.getValue()));
            }
        }
        return jsonObject;
    }

    public final JsonArray serialize(List<?> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        JsonArray jsonArray = new JsonArray();
        for (Object item : list) {
            jsonArray.add(serialize(item));
        }
        return jsonArray;
    }

    public AnalyticsSerializer() {
    }
}

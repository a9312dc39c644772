/*
 * Gson deserializer that chooses one of three padding shapes by the key the object holds:
 * "single", "directional" or "all", checked in that order. Each padding value is an object passed
 * through the context as ParsedPadding. The result is Single with one value, Directional with
 * vertical and horizontal values, or AllSides with top, right, bottom and left values. An object
 * that matches none of the three keys is rejected with JsonParseException.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fi.selbenix.common.GsonKt;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class ElementPaddingDeserializer implements JsonDeserializer<ElementPadding> {
    @Override
    public ElementPadding deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        if (jsonElement == null) {
            throw new JsonParseException("Can't parse null");
        } else if (jsonDeserializationContext == null) {
            throw new JsonParseException("Context required");
        } else if (!(jsonElement instanceof JsonObject)) {
            throw new JsonParseException("Expected a JSON object for ElementPadding, got " + jsonElement);
        } else {
            JsonObject jsonObject = (JsonObject) jsonElement;
            // The first key found decides the shape, so an object with both "single" and "all"
            // becomes Single.
            JsonObject singleObject = GsonKt.objectWithName(jsonObject, "single");
            if (singleObject != null) {
                Object padding = jsonDeserializationContext.deserialize(singleObject, ParsedPadding.class);
                Intrinsics.checkNotNull(padding);
                return new ElementPadding.Single((ParsedPadding) padding);
            }
            JsonObject directionalObject = GsonKt.objectWithName(jsonObject, "directional");
            if (directionalObject != null) {
                // The "v" and "h" sub-objects are looked up with tryObjectWithName and passed
                // straight to the context, whatever it returns.
                JsonObject verticalObject = GsonKt.tryObjectWithName(directionalObject, "v");
                JsonObject horizontalObject = GsonKt.tryObjectWithName(directionalObject, "h");
                Object vertical = jsonDeserializationContext.deserialize(verticalObject, ParsedPadding.class);
                Object horizontal = jsonDeserializationContext.deserialize(horizontalObject, ParsedPadding.class);
                // If the context yields null for either side, checkNotNull throws
                // NullPointerException, so both sides must deserialize to a value.
                Intrinsics.checkNotNull(vertical);
                Intrinsics.checkNotNull(horizontal);
                return new ElementPadding.Directional((ParsedPadding) vertical, (ParsedPadding) horizontal);
            }
            JsonObject allObject = GsonKt.objectWithName(jsonObject, "all");
            if (allObject != null) {
                // Sides are read as t, r, b, l, matching the AllSides constructor order of top,
                // right, bottom, left.
                Object top = jsonDeserializationContext.deserialize(GsonKt.tryObjectWithName(allObject, "t"), ParsedPadding.class);
                Object right = jsonDeserializationContext.deserialize(GsonKt.tryObjectWithName(allObject, "r"), ParsedPadding.class);
                Object bottom = jsonDeserializationContext.deserialize(GsonKt.tryObjectWithName(allObject, "b"), ParsedPadding.class);
                Object left = jsonDeserializationContext.deserialize(GsonKt.tryObjectWithName(allObject, "l"), ParsedPadding.class);
                // As with Directional, all four sides must produce a non-null ParsedPadding or a
                // NullPointerException is thrown.
                Intrinsics.checkNotNull(top);
                Intrinsics.checkNotNull(right);
                Intrinsics.checkNotNull(bottom);
                Intrinsics.checkNotNull(left);
                return new ElementPadding.AllSides((ParsedPadding) top, (ParsedPadding) right, (ParsedPadding) bottom, (ParsedPadding) left);
            }
            throw new JsonParseException("Unrecognized ElementPadding type " + jsonElement);
        }
    }
}

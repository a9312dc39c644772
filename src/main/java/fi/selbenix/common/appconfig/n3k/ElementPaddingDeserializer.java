package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fi.selbenix.common.GsonKt;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

/**
 * Expects an object with one of "single", "directional" (v, h) or "all" (t, r, b, l). Keys are
 * checked in that order, so the first one present wins and later ones are ignored.
 */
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
            JsonObject objectWithName = GsonKt.objectWithName(jsonObject, "single");
            // A non-null result selects the single form, even if other keys are also present.
            if (objectWithName != null) {
                Object deserialize = jsonDeserializationContext.deserialize(objectWithName, ParsedPadding.class);
                Intrinsics.checkNotNull(deserialize);
                return new ElementPadding.Single((ParsedPadding) deserialize);
            }
            JsonObject objectWithName2 = GsonKt.objectWithName(jsonObject, "directional");
            if (objectWithName2 != null) {
                JsonObject jsonObjectTryObjectWithName = GsonKt.tryObjectWithName(objectWithName2, "v");
                JsonObject jsonObjectTryObjectWithName2 = GsonKt.tryObjectWithName(objectWithName2, "h");
                // "v" is parsed before "h", and they are passed to Directional in that order.
                Object deserialize2 = jsonDeserializationContext.deserialize(jsonObjectTryObjectWithName, ParsedPadding.class);
                Object deserialize3 = jsonDeserializationContext.deserialize(jsonObjectTryObjectWithName2, ParsedPadding.class);
                Intrinsics.checkNotNull(deserialize2);
                Intrinsics.checkNotNull(deserialize3);
                return new ElementPadding.Directional((ParsedPadding) deserialize2, (ParsedPadding) deserialize3);
            }
            JsonObject objectWithName3 = GsonKt.objectWithName(jsonObject, "all");
            if (objectWithName3 != null) {
                // The sides are read as top, right, bottom, left. AllSides receives them in that
                // same order, so swapping arguments would mix up sides.
                Object deserialize4 = jsonDeserializationContext.deserialize(GsonKt.tryObjectWithName(objectWithName3, "t"), ParsedPadding.class);
                Object deserialize5 = jsonDeserializationContext.deserialize(GsonKt.tryObjectWithName(objectWithName3, "r"), ParsedPadding.class);
                Object deserialize6 = jsonDeserializationContext.deserialize(GsonKt.tryObjectWithName(objectWithName3, "b"), ParsedPadding.class);
                Object deserialize7 = jsonDeserializationContext.deserialize(GsonKt.tryObjectWithName(objectWithName3, "l"), ParsedPadding.class);
                Intrinsics.checkNotNull(deserialize4);
                Intrinsics.checkNotNull(deserialize5);
                Intrinsics.checkNotNull(deserialize6);
                Intrinsics.checkNotNull(deserialize7);
                return new ElementPadding.AllSides((ParsedPadding) deserialize4, (ParsedPadding) deserialize5, (ParsedPadding) deserialize6, (ParsedPadding) deserialize7);
            }
            // Objects with none of the three keys are rejected.
            throw new JsonParseException("Unrecognized ElementPadding type " + jsonElement);
        }
    }
}

/*
 * Gson deserializer for a color given either inline or as a reference made of names. An object
 * with "value" is passed through the context as ColorVariants and wrapped in Value. Otherwise a
 * "ref" array of strings becomes a Ref. "value" wins when both keys are present, and any other
 * shape is rejected with JsonParseException.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fi.selbenix.common.GsonKt;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class ColorVariantsOrReferenceDeserializer implements JsonDeserializer<ColorVariantsOrReference> {
    @Override
    public ColorVariantsOrReference deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        if (jsonDeserializationContext == null) {
            throw new JsonParseException("Context required");
        } else if (!(jsonElement instanceof JsonObject)) {
            throw new JsonParseException("Expected a JSON object for ColorVariantsOrReference, got " + jsonElement);
        } else {
            JsonObject jsonObject = (JsonObject) jsonElement;
            JsonElement jsonElement2 = jsonObject.get("value");
            if (jsonElement2 != null) {
                // Only the nested value is handed to the context, not the wrapping object.
                Object deserialize = jsonDeserializationContext.deserialize(jsonElement2, ColorVariants.class);
                Intrinsics.checkNotNullExpressionValue(deserialize, "deserialize(...)");
                return new ColorVariantsOrReference.Value((ColorVariants) deserialize);
            }
            // If arrayWithName yields null, the code falls through to the unrecognized-value error
            // at the end.
            Iterable<JsonElement> arrayWithName = GsonKt.arrayWithName(jsonObject, "ref");
            if (arrayWithName != null) {
                // Element order is kept, so {"ref":["a","b"]} gives a Ref holding "a" then "b".
                ArrayList<String> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(arrayWithName, 10));
                for (JsonElement jsonElement3 : arrayWithName) {
                    Intrinsics.checkNotNull(jsonElement3);
                    String stringValueOrNull = GsonKt.getStringValueOrNull(jsonElement3);
                    if (stringValueOrNull != null) {
                        arrayList.add(stringValueOrNull);
                    } else {
                        // Any element for which getStringValueOrNull yields null aborts the whole
                        // parse.
                        throw new JsonParseException("ColorReference values must be strings, was " + jsonElement3);
                    }
                }
                return new ColorVariantsOrReference.Ref(arrayList);
            }
            throw new JsonParseException("Unrecognized ColorVariantsOrReference value " + jsonElement);
        }
    }
}

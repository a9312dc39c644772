/*
 * Gson deserializer that chooses an ExpressionTreeAtom subtype by the marker key present in the
 * object: "number", "n_u", "string" or "ref", tested in that order. Number, String and Reference
 * are deserialized from the whole object, while NumberAndUnit is built only from the value stored
 * under "n_u".
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class ExpressionTreeAtomDeserializer implements JsonDeserializer<ExpressionTreeAtom> {
    @Override
    public ExpressionTreeAtom deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        if (jsonElement == null) {
            throw new JsonParseException("Can't parse null");
        } else if (jsonDeserializationContext == null) {
            throw new JsonParseException("Context required");
        } else if (jsonElement.isJsonObject()) {
            JsonObject asJsonObject = jsonElement.getAsJsonObject();
            // Because the keys are tested in order, an object with both "number" and "string"
            // becomes a Number.
            if (asJsonObject.has("number")) {
                // The whole object, marker key included, is passed on, so the Number type reads
                // its field from the same object.
                Object deserialize = jsonDeserializationContext.deserialize(jsonElement, ExpressionTreeAtom.Number.class);
                Intrinsics.checkNotNullExpressionValue(deserialize, "deserialize(...)");
                return (ExpressionTreeAtom) deserialize;
            } else if (asJsonObject.has("n_u")) {
                // Only the nested value is passed on, so for {"n_u":{...}} the inner object is
                // what NumberAndUnit reads.
                Object deserialize2 = jsonDeserializationContext.deserialize(asJsonObject.get("n_u"), ExpressionTreeAtom.NumberAndUnit.class);
                Intrinsics.checkNotNullExpressionValue(deserialize2, "deserialize(...)");
                return (ExpressionTreeAtom) deserialize2;
            } else if (asJsonObject.has("string")) {
                Object deserialize3 = jsonDeserializationContext.deserialize(jsonElement, ExpressionTreeAtom.String.class);
                Intrinsics.checkNotNullExpressionValue(deserialize3, "deserialize(...)");
                return (ExpressionTreeAtom) deserialize3;
            } else if (asJsonObject.has("ref")) {
                Object deserialize4 = jsonDeserializationContext.deserialize(jsonElement, ExpressionTreeAtom.Reference.class);
                Intrinsics.checkNotNullExpressionValue(deserialize4, "deserialize(...)");
                return (ExpressionTreeAtom) deserialize4;
            } else {
                // An object with none of the four marker keys is rejected here.
                throw new JsonParseException("Unsupported ExpressionTreeAtom format");
            }
        } else {
            // Strings, numbers, arrays and JsonNull are rejected, since an atom must always be a
            // JSON object.
            throw new JsonParseException("Expected a JSON object");
        }
    }
}

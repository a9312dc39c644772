/*
 * Reads padding either as a fixed size, {"value":{"v":…,"u":…}}, or as an expression node under
 * "expression", checking "value" first. Null input, a non-object, or an object with neither key
 * all throw JsonParseException.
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

public final class ParsedPaddingDeserializer implements JsonDeserializer<ParsedPadding> {
    @Override
    public ParsedPadding deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null) {
            throw new JsonParseException("Can't parse null");
        } else if (context == null) {
            throw new JsonParseException("Context required");
        } else if (!(json instanceof JsonObject)) {
            throw new JsonParseException("Expected a JSON object for ParsedPadding, got " + json);
        } else {
            JsonObject obj = (JsonObject) json;
            JsonObject valueObject = GsonKt.objectWithName(obj, "value");
            JsonElement expression;
            if (valueObject != null) {
                // Example: {"value":{"v":8,"u":"px"}} gives Value(8.0, SizeUnit.PX); a missing "v"
                // or "u" fails the null checks below instead of taking a default.
                Double value = (Double) context.deserialize(valueObject.get("v"), Double.TYPE);
                SizeUnit unit = (SizeUnit) context.deserialize(valueObject.get("u"), SizeUnit.class);
                Intrinsics.checkNotNull(value);
                double doubleValue = value;
                Intrinsics.checkNotNull(unit);
                return new ParsedPadding.Value(doubleValue, unit);
            } else {
                // Reached only when the helper finds no "value" object, so an object holding both
                // keys is read as a fixed value.
                expression = obj.get("expression");
                if (expression == null) {
                    throw new JsonParseException("Unrecognized ParsedPadding type " + json);
                } else {
                    Object node = context.deserialize(expression, ExpressionTreeNode.class);
                    Intrinsics.checkNotNull(node);
                    return new ParsedPadding.Expression((ExpressionTreeNode) node);
                }
            }
        }
    }
}

/*
 * Turns a JSON object into one of two TextStyle forms for Gson: a plain TextStyleValue under the
 * key "value" or an ExpressionTreeNode under "expr". The inner element is handed back to the
 * supplied context, so whatever adapters that context has registered for those two types do the
 * nested parsing.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class TextStyleDeserializer implements JsonDeserializer<TextStyle> {

    @Override
    public TextStyle deserialize(
        final JsonElement textStyleJson,
        final Type typeOfT,
        final JsonDeserializationContext context
    ) {

        if (context == null) {
            throw new JsonParseException("Context required");
        }

        // A JsonNull or a null element also fails this check, so a missing style is rejected and
        // never given a default.
        if (!(textStyleJson instanceof JsonObject)) {
            throw new JsonParseException("Expected a JSON object for TextStyle, got " + textStyleJson);
        }

        final JsonObject asObject = (JsonObject) textStyleJson;

        // When both keys are present, "value" wins and "expr" is never read; with neither key, the
        // final throw reports the whole object.
        final JsonElement valueProperty = asObject.get("value");
        if (valueProperty != null) {
            final TextStyleValue value = context.deserialize(valueProperty, TextStyleValue.class);
            return new TextStyle.Value(value);
        }

        final JsonElement exprProperty = asObject.get("expr");
        if (exprProperty != null) {
            final ExpressionTreeNode expr = context.deserialize(exprProperty, ExpressionTreeNode.class);
            return new TextStyle.Expression(expr);
        }

        throw new JsonParseException("Unrecognized TextStyle value " + textStyleJson);
    }
}

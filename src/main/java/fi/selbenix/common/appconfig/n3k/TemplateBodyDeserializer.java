/*
 * Chooses a TemplateBody variant from a JSON object: a "textStyle" key becomes a TextStyle body,
 * otherwise an "expression" key becomes an Expression body, and each payload is built through the
 * Gson context. "textStyle" wins when both are present; null input, non-object input, or an object
 * with neither key throws JsonParseException.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class TemplateBodyDeserializer implements JsonDeserializer<TemplateBody> {
    @Override
    public TemplateBody deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (context == null) {
            throw new JsonParseException("Context required");
        } else if (!(json instanceof JsonObject)) {
            throw new JsonParseException("Expected a JSON object for TemplateBody, got " + json);
        } else {
            JsonObject obj = (JsonObject) json;
            JsonElement element = obj.get("textStyle");
            if (element != null) {
                Object template = context.deserialize(element, TextStyleTemplate.class);
                // A key mapped to JSON null still reaches deserialize, since obj.get returns null
                // only for absent keys; a null result then fails this check.
                Intrinsics.checkNotNullExpressionValue(template, "deserialize(...)");
                return new TemplateBody.TextStyle((TextStyleTemplate) template);
            } else {
                element = obj.get("expression");
                if (element != null) {
                    Object node = context.deserialize(element, ExpressionTreeNode.class);
                    Intrinsics.checkNotNullExpressionValue(node, "deserialize(...)");
                    return new TemplateBody.Expression((ExpressionTreeNode) node);
                } else {
                    throw new JsonParseException("Unrecognized TemplateBody type " + json);
                }
            }
        }
    }
}

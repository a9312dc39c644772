/*
 * Gson deserializer for expression trees, where a node is either an atom, when the object has
 * "atom", or an "operation" object holding an "operator" and an "operands" array. Each operand is
 * requested from the context as ExpressionTreeNode, so operations can hold further operations.
 * Each malformed shape of the operation part gets its own JsonParseException message, checked from
 * the outside in.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class ExpressionTreeNodeDeserializer implements JsonDeserializer<ExpressionTreeNode> {
    @Override
    public ExpressionTreeNode deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        if (jsonDeserializationContext == null) {
            throw new JsonParseException("Context required");
        } else if (!(jsonElement instanceof JsonObject)) {
            throw new JsonParseException("Expected a JSON object for ExpressionTreeNode, got " + jsonElement);
        } else {
            JsonObject jsonObject = (JsonObject) jsonElement;
            if (jsonObject.has("atom")) {
                // The whole object is passed on, so Atom reads its "atom" field from the same
                // object.
                Object deserialize = jsonDeserializationContext.deserialize(jsonElement, ExpressionTreeNode.Atom.class);
                Intrinsics.checkNotNullExpressionValue(deserialize, "deserialize(...)");
                return (ExpressionTreeNode) deserialize;
            } else if (jsonObject.has("operation")) {
                JsonElement jsonElement2 = jsonObject.get("operation");
                if (jsonElement2.isJsonObject()) {
                    JsonObject jsonObject2 = jsonElement2.getAsJsonObject();
                    if (jsonObject2.has("operator") && jsonObject2.has("operands")) {
                        // The operator is deserialized before the operands are checked; an
                        // operator the context maps to null is only caught later by checkNotNull,
                        // which throws NullPointerException instead of JsonParseException.
                        ExpressionOperator expressionOperator = (ExpressionOperator) jsonDeserializationContext.deserialize(jsonObject2.get("operator"), ExpressionOperator.class);
                        JsonElement jsonElement3 = jsonObject2.get("operands");
                        if (jsonElement3.isJsonArray()) {
                            JsonArray jsonArray = jsonElement3.getAsJsonArray();
                            // Only the first two elements are used, so [a, b, c] builds an
                            // operation on a and b, and c is ignored.
                            if (jsonArray.size() >= 2) {
                                Object deserialize2 = jsonDeserializationContext.deserialize(jsonArray.get(0), ExpressionTreeNode.class);
                                Object deserialize3 = jsonDeserializationContext.deserialize(jsonArray.get(1), ExpressionTreeNode.class);
                                Intrinsics.checkNotNull(expressionOperator);
                                Intrinsics.checkNotNull(deserialize2);
                                Intrinsics.checkNotNull(deserialize3);
                                return new ExpressionTreeNode.Operation(expressionOperator, (ExpressionTreeNode) deserialize2, (ExpressionTreeNode) deserialize3);
                            }
                            // An array with fewer than two operands is rejected; for example, a
                            // unary use such as [a] fails here.
                            throw new JsonParseException("Expected two operands, got " + jsonArray);
                        }
                        throw new JsonParseException("Expected an array of operands, got " + jsonElement3);
                    }
                    throw new JsonParseException("Expected operator and operands for operation " + jsonObject2);
                }
                throw new JsonParseException("Expected a JSON object for operation");
            } else {
                // An object with neither "atom" nor "operation" is rejected.
                throw new JsonParseException("Unrecognized ExpressionTreeNode type");
            }
        }
    }
}

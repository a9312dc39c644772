/*
 * Turns a JSON object keyed by "name", "index" or "call" into the matching
 * ExpressionTreeReferenceSpecifier variant. Each key holds a tuple array of [payload, optional
 * flag, optional next specifier]. The third slot is read back through the Gson context, which
 * reaches this same deserializer when it is registered as in GsonSetupKt, so specifiers form a
 * chain. Nested expression nodes are also handed to the context, and any other shape ends in a
 * JsonParseException.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class ExpressionTreeReferenceSpecifierDeserializer implements JsonDeserializer<ExpressionTreeReferenceSpecifier> {
    @Override
    public ExpressionTreeReferenceSpecifier deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            throw new JsonParseException("Can't parse null");
        } else if (context == null) {
            throw new JsonParseException("Context required");
        } else if (json.isJsonObject()) {
            JsonObject obj = json.getAsJsonObject();
            // Keys are tried in the order name, index, call, so an object carrying several of them
            // is read by the first match and the rest are ignored.
            if (obj.has("name")) {
                json = obj.get("name");
                if (json.isJsonArray()) {
                    JsonArray tuple = json.getAsJsonArray();
                    // Example: {"name":["a", false, {"call":[[], true]}]} yields Name("a",
                    // Call([], null, true), false). A tuple with fewer than two elements fails on
                    // these element reads rather than with a parse message.
                    String name = tuple.get(0).getAsString();
                    boolean optional = tuple.get(1).getAsBoolean();
                    ExpressionTreeReferenceSpecifier next = deserializeOptionalSpecifier(context, 2, tuple);
                    Intrinsics.checkNotNull(name);
                    return new ExpressionTreeReferenceSpecifier.Name(name, next, optional);
                } else {
                    throw new JsonParseException("Expected a JSON array");
                }
            } else if (obj.has("index")) {
                json = obj.get("index");
                if (json.isJsonArray()) {
                    JsonArray tuple = json.getAsJsonArray();
                    // The index payload is a single expression node, built by whatever adapter the
                    // context holds for ExpressionTreeNode.
                    ExpressionTreeNode node = (ExpressionTreeNode) context.deserialize(tuple.get(0), ExpressionTreeNode.class);
                    boolean optional = tuple.get(1).getAsBoolean();
                    ExpressionTreeReferenceSpecifier next = deserializeOptionalSpecifier(context, 2, tuple);
                    Intrinsics.checkNotNull(node);
                    return new ExpressionTreeReferenceSpecifier.Index(node, next, optional);
                } else {
                    throw new JsonParseException("Expected a JSON array");
                }
            } else if (obj.has("call")) {
                json = obj.get("call");
                if (json.isJsonArray()) {
                    JsonArray tuple = json.getAsJsonArray();
                    // The call payload is a JSON array of nodes, copied into a new ArrayList so
                    // the resulting Call gets a mutable list of its own.
                    ExpressionTreeNode[] nodeArray = (ExpressionTreeNode[]) context.deserialize(tuple.get(0), ExpressionTreeNode[].class);
                    Intrinsics.checkNotNullExpressionValue(nodeArray, "deserialize(...)");
                    List<ExpressionTreeNode> nodeList = ArraysKt.toList(nodeArray);
                    ArrayList<ExpressionTreeNode> arguments = new ArrayList<>(nodeList);
                    boolean optional = tuple.get(1).getAsBoolean();
                    ExpressionTreeReferenceSpecifier next = deserializeOptionalSpecifier(context, 2, tuple);
                    return new ExpressionTreeReferenceSpecifier.Call(arguments, next, optional);
                } else {
                    throw new JsonParseException("Expected a JSON array");
                }
            } else {
                throw new JsonParseException("Unrecognized ExpressionTreeReferenceSpecifier type");
            }
        } else {
            throw new JsonParseException("Expected a JSON object");
        }
    }

    // Reads the element at the given position as a nested specifier, or null when the array is shorter.
    private static final ExpressionTreeReferenceSpecifier deserializeOptionalSpecifier(JsonDeserializationContext context, int index, JsonArray array) {
        return array.size() > index ? (ExpressionTreeReferenceSpecifier) context.deserialize(array.get(index), ExpressionTreeReferenceSpecifier.class) : null;
    }
}

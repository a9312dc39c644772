/*
 * Maps a single-key JSON object onto one of the LayoutNode variants, handing the key's value to
 * the Gson context as the matching node class and wrapping the result. Keys are probed in a fixed
 * order (styling, container, text, foreach, fragment, image, rectangle, spacer), and the first one
 * present decides the variant, so extra keys are ignored. A spacer carries no data and maps to the
 * shared LayoutNode.Spacer.INSTANCE.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class LayoutNodeDeserializer implements JsonDeserializer<LayoutNode> {
    @Override
    public LayoutNode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (context == null) {
            throw new JsonParseException("Context required");
        } else if (!(json instanceof JsonObject)) {
            throw new JsonParseException("Expected a JSON object for LayoutNode, got " + json);
        } else {
            JsonObject obj = (JsonObject) json;
            // obj.get returns null only for an absent key; a key mapped to JSON null still counts
            // as present and selects this branch, and the check after deserialize rejects a null
            // result.
            JsonElement element = obj.get("styling");
            if (element != null) {
                Object node = context.deserialize(element, StylingContentNode.class);
                Intrinsics.checkNotNullExpressionValue(node, "deserialize(...)");
                return new LayoutNode.StylingContent((StylingContentNode) node);
            } else {
                element = obj.get("container");
                if (element != null) {
                    Object node = context.deserialize(element, ContainerContentNode.class);
                    Intrinsics.checkNotNullExpressionValue(node, "deserialize(...)");
                    return new LayoutNode.ContainerContent((ContainerContentNode) node);
                } else {
                    element = obj.get("text");
                    if (element != null) {
                        Object node = context.deserialize(element, TextNode.class);
                        Intrinsics.checkNotNullExpressionValue(node, "deserialize(...)");
                        return new LayoutNode.Text((TextNode) node);
                    } else {
                        element = obj.get("foreach");
                        if (element != null) {
                            Object node = context.deserialize(element, ForEachNode.class);
                            Intrinsics.checkNotNullExpressionValue(node, "deserialize(...)");
                            return new LayoutNode.ForEach((ForEachNode) node);
                        } else {
                            element = obj.get("fragment");
                            if (element != null) {
                                Object node = context.deserialize(element, FragmentNode.class);
                                Intrinsics.checkNotNullExpressionValue(node, "deserialize(...)");
                                return new LayoutNode.Fragment((FragmentNode) node);
                            } else {
                                element = obj.get("image");
                                if (element != null) {
                                    Object node = context.deserialize(element, ImageNode.class);
                                    Intrinsics.checkNotNullExpressionValue(node, "deserialize(...)");
                                    return new LayoutNode.Image((ImageNode) node);
                                } else {
                                    element = obj.get("rectangle");
                                    if (element != null) {
                                        Object node = context.deserialize(element, RectangleNode.class);
                                        Intrinsics.checkNotNullExpressionValue(node, "deserialize(...)");
                                        return new LayoutNode.Rectangle((RectangleNode) node);
                                    } else if (obj.get("spacer") == null) {
                                        // Reached when none of the eight keys is present, for
                                        // example with an empty object {}.
                                        throw new JsonParseException("Unrecognized LayoutNode type " + json);
                                    } else {
                                        return LayoutNode.Spacer.INSTANCE;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Gson deserializer that turns a color value into a ColorGroup holding dark and light ARGB ints. A
 * bare JSON string gives the same color to both variants, while an object supplies its "dark" and
 * "light" keys separately. Each string is first normalized by ColorGroupKt.getColorString and then
 * passed to Color.parseColor.
 */
package fi.selbenix.common.appconfig;

import android.graphics.Color;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class ColorGroupDeserializer implements JsonDeserializer<ColorGroup> {
    @Override
    public ColorGroup deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        int dark;
        int light;
        if (jsonElement == null) {
            throw new JsonParseException("Null json");
        } else if (jsonElement.isJsonPrimitive() && jsonElement.getAsJsonPrimitive().isString()) {
            String colorString = jsonElement.getAsString();
            Intrinsics.checkNotNull(colorString);
            dark = Color.parseColor(ColorGroupKt.getColorString(colorString));
            light = Color.parseColor(ColorGroupKt.getColorString(colorString));
            return new ColorGroup(dark, light);
        } else if (jsonElement.isJsonPrimitive()) {
            // Numbers and booleans are rejected here, since only string primitives are accepted.
            throw new JsonParseException("Color format not supported json");
        } else {
            // Any non-primitive reaches this branch, so a JSON array or JsonNull makes
            // getAsJsonObject throw IllegalStateException rather than JsonParseException.
            JsonObject asJsonObject = jsonElement.getAsJsonObject();
            Intrinsics.checkNotNull(asJsonObject);
            dark = Color.parseColor(ColorGroupKt.getColorString("dark", asJsonObject));
            light = Color.parseColor(ColorGroupKt.getColorString("light", asJsonObject));
            return new ColorGroup(dark, light);
        }
    }
}

/*
 * Gson adapter that turns a JSON string into its UTF-8 bytes. A missing element, a non-primitive,
 * a number or a boolean yields null. For example, the string "é" gives two bytes.
 */
package fi.selbenix.maggio.library.news;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/** Deserializes a JSON string of article HTML content into its UTF-8 bytes */
public final class NewsArticleContentHtmlDeserializer implements JsonDeserializer<byte[]> {
    @Override
    public byte[] deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null || !json.isJsonPrimitive() || !((JsonPrimitive) json).isString()) {
            return null;
        }
        String asString = ((JsonPrimitive) json).getAsString();
        return asString.getBytes(StandardCharsets.UTF_8);
    }
}

/*
 * A Gson deserializer for NewsFeedClientConfiguration that works in two steps. It first reads the
 * JSON into the Raw form through the context, then converts it with Companion.fromRaw. A null
 * conversion result becomes a JsonParseException that includes the raw value.
 */
package fi.selbenix.maggio.library.news.configuration;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class NewsFeedClientConfigurationDeserializer implements JsonDeserializer<NewsFeedClientConfiguration> {
    @Override
    public NewsFeedClientConfiguration deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // The context is needed to deserialize Raw with Gson's registered adapters.
        if (context == null) {
            throw new JsonParseException("Null context");
        }
        // Deserializing as Raw rather than the requested type keeps Gson from calling this
        // deserializer again for the same element when it is registered for
        // NewsFeedClientConfiguration.
        Object deserialize = context.deserialize(json, NewsFeedClientConfiguration.Raw.class);
        Intrinsics.checkNotNullExpressionValue(deserialize, "deserialize(...)");
        NewsFeedClientConfiguration.Raw raw = (NewsFeedClientConfiguration.Raw) deserialize;
        NewsFeedClientConfiguration fromRaw = NewsFeedClientConfiguration.Companion.fromRaw(raw);
        if (fromRaw != null) {
            return fromRaw;
        }
        throw new JsonParseException("Couldn't convert raw to NewsFeedClientConfiguration: " + raw);
    }
}

package fi.selbenix.maggio.library.news;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fi.selbenix.maggio.library.news.model.NewsPhoto;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

/**
 * Gson deserializer for one photo JSON object. Only remote_url is mandatory; every other field may
 * be absent.
 */
public final class NewsPhotoParser implements JsonDeserializer<NewsPhoto> {
    @Override
    public final NewsPhoto deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
            throws JsonParseException {
        try {
            Intrinsics.checkNotNullParameter(json, "json");
            Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            JsonObject asJsonObject = json.getAsJsonObject();
            Intrinsics.checkNotNull(asJsonObject);
            String parseString = NewsPhotoParserKt.parseString("remote_url", asJsonObject);
            String parseString2 = NewsPhotoParserKt.parseString("caption", asJsonObject);
            String parseString3 = NewsPhotoParserKt.parseString("local_name", asJsonObject);
            String parseString4 = NewsPhotoParserKt.parseString("publisher_remote_url", asJsonObject);
            JsonElement jsonElement = asJsonObject.get("required_by_html");
            // A missing required_by_html counts as true, so photos are treated as required unless
            // the JSON says otherwise.
            boolean z = jsonElement == null || jsonElement.getAsBoolean();
            JsonElement jsonElement2 = asJsonObject.get("analytics_data");
            // analytics_data is kept as its raw JSON text, not parsed into fields.
            String jsonElement3 = jsonElement2 == null ? null : jsonElement2.toString();
            JsonElement jsonElement4 = asJsonObject.get("scale_to_device_dimensions");
            // Unlike required_by_html, a missing scale_to_device_dimensions defaults to false.
            boolean z2 = jsonElement4 != null && jsonElement4.getAsBoolean();
            if (parseString != null) {
                return new NewsPhoto(parseString, parseString2, parseString3, parseString4, z, jsonElement3, z2);
            }
            // Reached when remote_url is absent or is not a JSON string.
            throw new Exception("Invalid NewsArticle dict");
        } catch (Throwable undeclared$) {
            // Failures are rethrown as-is, not wrapped in JsonParseException.
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

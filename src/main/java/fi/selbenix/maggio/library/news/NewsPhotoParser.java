/*
 * Turns a JSON object into a NewsPhoto for Gson. String fields are read through
 * NewsPhotoParserKt.parseString, so absent or non-string values become null, while the two flags
 * get their own defaults and analytics data is kept as raw JSON text. Only a usable remote URL is
 * required; without it the whole object fails.
 */
package fi.selbenix.maggio.library.news;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fi.selbenix.maggio.library.news.model.NewsPhoto;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class NewsPhotoParser implements JsonDeserializer<NewsPhoto> {
    @Override
    public final NewsPhoto deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx)
            throws JsonParseException {
        try {
            Intrinsics.checkNotNullParameter(json, "json");
            Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            // Gson throws here if the element is not a JSON object, for example an array.
            JsonObject asJsonObject = json.getAsJsonObject();
            String remoteUrl = NewsPhotoParserKt.parseString("remote_url", asJsonObject);
            String caption = NewsPhotoParserKt.parseString("caption", asJsonObject);
            String localName = NewsPhotoParserKt.parseString("local_name", asJsonObject);
            String publisherRemoteUrl = NewsPhotoParserKt.parseString("publisher_remote_url", asJsonObject);
            JsonElement requiredByHtmlElement = asJsonObject.get("required_by_html");
            // An absent key counts as true, so only an explicit false turns the flag off.
            boolean requiredByHtml = requiredByHtmlElement == null || requiredByHtmlElement.getAsBoolean();
            JsonElement analyticsDataElement = asJsonObject.get("analytics_data");
            // Any JSON shape is kept as its serialized text, so an object {"id":7} becomes the
            // string {"id":7}; absence gives null.
            String analyticsData = analyticsDataElement == null ? null : analyticsDataElement.toString();
            JsonElement scaleToDeviceDimensionsElement = asJsonObject.get("scale_to_device_dimensions");
            // This flag has the opposite default to required_by_html: an absent key means false.
            boolean scaleToDeviceDimensions = scaleToDeviceDimensionsElement != null && scaleToDeviceDimensionsElement.getAsBoolean();
            // A null here, whether from absence or from a non-string value such as a number, ends
            // parsing. The other string fields may stay null.
            if (remoteUrl != null) {
                return new NewsPhoto(remoteUrl, caption, localName, publisherRemoteUrl, requiredByHtml, analyticsData, scaleToDeviceDimensions);
            }
            throw new Exception("Invalid NewsArticle dict");
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

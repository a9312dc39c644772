/*
 * Chooses the concrete news item class from a JSON object's layout style. "ad" becomes a
 * NewsBannerAd, and any other style becomes a NewsArticle that must produce a uuid. A non-object,
 * an object lacking both style keys, or an article whose uuid call throws all raise
 * IllegalStateException.
 */
package fi.selbenix.maggio.library.news;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.selbenix.maggio.library.news.banner.NewsBannerAd;

import java.lang.reflect.Type;

public final class NewsItemTypeDeserializer implements JsonDeserializer<NewsItem> {
    @Override
    public NewsItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            if (hasLayoutStyle(json)) {
                JsonObject asJsonObject = json.getAsJsonObject();
                // Example: {"layout":"ad"} yields a banner ad, while
                // {"list_layout_style":"big","layout":"ad"} yields an article, because
                // list_layout_style is checked first.
                if ("ad".equals(layoutStyle(asJsonObject))) {
                    return (NewsItem) context.deserialize(json, NewsBannerAd.class);
                }
                NewsArticle article = (NewsArticle) context.deserialize(json, NewsArticle.class);
                try {
                    // The uuid call serves only as validation. Any exception it throws becomes the
                    // fixed message below without the original cause.
                    article.uuid();
                    return article;
                } catch (Exception e) {
                    throw new IllegalStateException("Article without id or invalid id format.");
                }
            }
            throw new IllegalStateException("Wrong format for NewsItem object, \"list_layout_style\" is mandatory.");
        }
        throw new IllegalStateException("Not a json object.");
    }

    private final boolean hasLayoutStyle(JsonElement json) {
        JsonObject jsonObject = json.getAsJsonObject();
        return jsonObject.has("list_layout_style") || jsonObject.has("layout");
    }

    private final String layoutStyle(JsonObject json) {
        if (json.has("list_layout_style")) {
            // getAsString throws when the value is an object or array rather than a primitive.
            return json.get("list_layout_style").getAsString();
        } else if (json.has("layout")) {
            return json.get("layout").getAsString();
        } else {
            throw new IllegalStateException("does not contain layout style");
        }
    }
}

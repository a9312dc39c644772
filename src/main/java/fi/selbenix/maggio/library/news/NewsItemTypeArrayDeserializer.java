/*
 * Gson deserializer for news item arrays. Each element goes to the context's NewsItem handling,
 * and elements that fail are logged and dropped, so the result may be empty.
 */
package fi.selbenix.maggio.library.news;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import fi.selbenix.common.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class NewsItemTypeArrayDeserializer implements JsonDeserializer<List<? extends NewsItem>> {
    @Override
    public List<NewsItem> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A non-array value throws here, outside the per-item try, so the whole deserialization
        // fails.
        JsonArray items = json.getAsJsonArray();
        ArrayList<NewsItem> newsItems = new ArrayList<>();
        for (JsonElement item : items) {
            try {
                NewsItem newsItem = (NewsItem) context.deserialize(item, NewsItem.class);
                // A null result counts as an invalid item and is skipped.
                Objects.requireNonNull(newsItem);
                newsItems.add(newsItem);
            } catch (Exception e) {
                Log.error("Skipping invalid news item " + item + " - " + e);
            }
        }
        return newsItems;
    }
}

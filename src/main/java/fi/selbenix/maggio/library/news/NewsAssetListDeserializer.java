/*
 * Gson adapter for asset lists whose JSON arrays may contain nulls. A null element yields a null
 * list; otherwise getAsJsonArray throws unless the element is an array. Each JSON null entry is
 * skipped with a warning, and each other entry becomes a NewsAsset, so [a, null, b] gives two
 * assets and one warning.
 */
package fi.selbenix.maggio.library.news;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.news.model.NewsAsset;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/** Deserializes Asset Lists it may contain null JsonElements */
public final class NewsAssetListDeserializer implements JsonDeserializer<List<? extends NewsAsset>> {

    /**
     * Entries are parsed by this private default Gson rather than through the deserialization
     * context, so adapters registered on the calling Gson are not applied to them.
     */
    private final Gson gson = new Gson();

    @Override
    public List<NewsAsset> deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (JsonElement next : json.getAsJsonArray()) {
            if (!(next instanceof JsonNull)) {
                Object fromJson = this.gson.fromJson(next, NewsAsset.class);
                Intrinsics.checkNotNullExpressionValue(fromJson, "fromJson(...)");
                arrayList.add((NewsAsset) fromJson);
            } else {
                Log.warn(() -> "Null elements in news asset list");
            }
        }
        return arrayList;
    }
}

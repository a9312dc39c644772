/*
 * Turns a JSON string into ListAPIData with Gson. When Gson returns null, as it does for empty
 * input, checkNotNull throws a NullPointerException, and that case becomes data with an empty map.
 * Other Gson errors, such as malformed JSON, propagate.
 */
package fi.selbenix.maggio.library.bookshelflist;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;

import kotlin.collections.MapsKt;

public final class ListAPIParser {
    private final Gson gson;

    public ListAPIParser(Gson gson) {
        Intrinsics.checkNotNullParameter(gson, "gson");
        this.gson = gson;
    }

    public final ListAPIData parse(String json) {
        ListAPIData listAPIData;
        Intrinsics.checkNotNullParameter(json, "json");
        try {
            Object fromJson = this.gson.fromJson(json, ListAPIData.class);
            Intrinsics.checkNotNull(fromJson);
            listAPIData = (ListAPIData) fromJson;
        } catch (NullPointerException e) {
            listAPIData = new ListAPIData(MapsKt.emptyMap());
        }
        return listAPIData;
    }
}

/*
 * Networking helpers for news. download copies an input stream to an output stream in 8192-byte
 * chunks, then flushes and closes both and rethrows any failure unchecked. parseArticleFields
 * turns an article's JSON object into nested Java maps and lists. Fields whose value is JSON null
 * are dropped, while nulls inside arrays keep their positions.
 */
package fi.selbenix.maggio.library.news;

import fi.selbenix.common.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class NewsNetworkingKt {
    static final void download(InputStream input, OutputStream stream) {
        try {
            try {
                byte[] buffer = new byte[8192];
                while (true) {
                    int bytesRead = input.read(buffer);
                    if (bytesRead != -1) {
                        stream.write(buffer, 0, bytesRead);
                    } else {
                        // Returning still runs the finally block, so both streams are closed on
                        // success too.
                        return;
                    }
                }
            } finally {
                // Runs on failure as well, so a read or write error still flushes and closes the
                // streams.
                stream.flush();
                stream.close();
                input.close();
            }
        } catch (Throwable throwable) {
            // sneakyThrow throws by itself, so the returned value is never used and the original
            // throwable reaches the caller unchanged.
            throw sneakyThrow(throwable);
        }
    }

    static final Map<String, Object> parseArticleFields(String json) throws JSONException {
        Object value = new JSONTokener(json).nextValue();
        // A top-level array or primitive logs an error and yields an empty map, while malformed
        // text throws JSONException from nextValue.
        JSONObject jsonObject = value instanceof JSONObject ? (JSONObject) value : null;
        if (jsonObject != null) {
            return parseArticleObject(jsonObject);
        }
        Log.error("Failed to parse article value");
        return java.util.Collections.emptyMap();
    }

    private static final Map<String, Object> parseArticleObject(JSONObject jsonObject) throws JSONException {
        // LinkedHashMap keeps the order in which keys() returns the fields.
        Map<String, Object> attributes = new LinkedHashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            Object parsedValue = parseArticleValue(value);
            // Example: {"a":null,"b":1} yields {b=1}.
            if (parsedValue != null) {
                attributes.put(key, parsedValue);
            }
        }
        return attributes;
    }

    private static final Object parseArticleValue(Object value) throws JSONException {
        // JSON null becomes Java null, which objects then omit and arrays keep.
        if (Intrinsics.areEqual(value, JSONObject.NULL)) {
            return null;
        }
        if (value instanceof JSONObject) {
            return parseArticleObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return parseArticleArray((JSONArray) value);
        }
        return value;
    }

    private static final List<Object> parseArticleArray(JSONArray jsonArray) throws JSONException {
        List<Object> values = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            Object value = jsonArray.get(i);
            // Nulls are added too, so [1,null] yields [1, null] with indices preserved.
            values.add(parseArticleValue(value));
        }
        return values;
    }

    // Rethrows checked exceptions without declaring them, as Kotlin callers expect.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so no cast check fails and the throwable propagates
        // with its own type.
        throw (T) thrown;
    }
}

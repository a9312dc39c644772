/*
 * Gson adapter that keeps a JSON value as raw text: reading parses any value and re-serializes it
 * to a string, and writing emits that string unescaped as JSON.
 */
package fi.selbenix.maggio.library.util;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;


public final class RawJsonAdapter extends TypeAdapter<String> {
    @Override
    public void write(JsonWriter jsonWriter, String value) throws IOException {
        if (jsonWriter != null) {
            jsonWriter.jsonValue(value);
        }
    }

    @Override
    public String read(JsonReader jsonReader) {
        return JsonParser.parseReader(jsonReader).toString();
    }
}

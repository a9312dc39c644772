package fi.selbenix.common.richiefetch.manifest;

import fi.selbenix.common.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses manifest JSON: {"files": [{"path": "img/a.png", "size": 1234, "url": "a.png"}, ...]}.
 * "url" is relative to the base URL (absolute ones stay) and defaults to "path"; "size" defaults
 * to -1, unknown.
 */
public final class ManifestParser {
    private ManifestParser() {
    }

    /** Returns null when the JSON is not a manifest. */
    public static Manifest parseManifest(String json, String baseUrl) {
        try {
            JSONArray array = new JSONObject(json).getJSONArray("files");
            URI base = new URI(baseUrl);
            List<ManifestFile> files = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject file = array.getJSONObject(i);
                String path = file.getString("path");
                String url = base.resolve(file.optString("url", path)).toString();
                files.add(new ManifestFile(path, file.optLong("size", -1), url));
            }
            return new Manifest(baseUrl, files);
        } catch (Exception e) {
            Log.error(e);
            return null;
        }
    }
}

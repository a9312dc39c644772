package fi.selbenix.common.richiefetch.manifest;

import fi.selbenix.common.Helpers;

import org.json.JSONObject;

import java.io.File;

/** Stores a downloaded manifest's JSON together with its base URL, and reads it back. */
public final class ManifestPersistence {
    private ManifestPersistence() {
    }

    /** Returns null when nothing usable is stored at path. */
    public static Manifest parseManifestFromPath(String path) {
        String stored = Helpers.loadStringFromDisk(new File(path));
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            return ManifestParser.parseManifest(json.getString("manifest"), json.getString("base_url"));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeManifestData(String contents, String baseUrl, String destinationPath) {
        try {
            String stored = new JSONObject().put("base_url", baseUrl).put("manifest", contents).toString();
            return Helpers.saveStringToDisk(new File(destinationPath), stored);
        } catch (Exception e) {
            return false;
        }
    }
}

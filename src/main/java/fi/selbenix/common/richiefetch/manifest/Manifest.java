package fi.selbenix.common.richiefetch.manifest;

import java.util.List;

/** A list of files to download; their URLs are resolved against the manifest's base URL. */
public class Manifest {
    private final String mBaseUrl;
    private final List<ManifestFile> mFiles;

    public Manifest(String baseUrl, List<ManifestFile> files) {
        mBaseUrl = baseUrl;
        mFiles = files;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public List<ManifestFile> getFiles() {
        return mFiles;
    }
}

package fi.selbenix.common.richiefetch.manifest;

/** One file of a manifest: where it goes under the files folder, its size (-1 if unknown) and its absolute URL. */
public class ManifestFile {
    private final String mPath;
    private final long mSize;
    private final String mUrl;

    public ManifestFile(String path, long size, String url) {
        mPath = path;
        mSize = size;
        mUrl = url;
    }

    public String getPath() {
        return mPath;
    }

    public long getSize() {
        return mSize;
    }

    public String getUrl() {
        return mUrl;
    }
}

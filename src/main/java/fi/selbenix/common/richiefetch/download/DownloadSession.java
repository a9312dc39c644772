/*
 * filesDownload checks every manifest path against the files folder. It then returns a
 * FilesDownload whose factory maps each ManifestFile to a download from the
 * IManifestFileDownloadFactory. The cache flag is passed in the isWorkManagerDownloadEnabled slot.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.richiefetch.manifest.Manifest;
import fi.selbenix.common.richiefetch.manifest.ManifestFile;

import java.io.File;
import java.io.IOException;

/** Makes the files download of a manifest: each file goes to its path under the files folder. */
public class DownloadSession {
    private final IManifestFileDownloadFactory mFactory;
    private final String mFilesFolderPath;
    private final boolean mCacheMetaData;

    public DownloadSession(IManifestFileDownloadFactory factory, String filesFolderPath, boolean cacheMetaData) {
        mFactory = factory;
        mFilesFolderPath = filesFolderPath;
        mCacheMetaData = cacheMetaData;
    }

    /** Throws IllegalArgumentException, before any file downloads, for a path outside the files folder. */
    public FilesDownload filesDownload(Manifest manifest) {
        for (ManifestFile file : manifest.getFiles()) {
            // The result is discarded; this loop only checks paths, so a bad path throws before
            // any download exists.
            targetPath(file.getPath());
        }
        return new FilesDownload(manifest.getFiles(), file -> mFactory.getFileDownload(
                file.getUrl(),
                file.getPath(),
                file.getSize(),
                targetPath(file.getPath()),
                mCacheMetaData
        ));
    }

    private String targetPath(String path) {
        File folder = new File(mFilesFolderPath);
        File target = new File(folder, path);
        try {
            // The trailing separator stops a sibling folder from passing: with folder /data/files,
            // the path ../files2/a resolves to /data/files2/a, which does not start with
            // /data/files/. A path that names the folder itself, such as ".", is rejected too.
            String base = folder.getCanonicalPath() + File.separator;
            if (!target.getCanonicalPath().startsWith(base)) {
                throw new IllegalArgumentException("File path outside files folder: " + path);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve file path: " + path, e);
        }
        return target.getAbsolutePath();
    }
}

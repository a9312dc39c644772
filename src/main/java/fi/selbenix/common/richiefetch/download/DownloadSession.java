package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.richiefetch.manifest.Manifest;

import java.io.File;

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

    public FilesDownload filesDownload(Manifest manifest) {
        return new FilesDownload(manifest.getFiles(), file -> mFactory.getFileDownload(
                file.getUrl(),
                file.getPath(),
                file.getSize(),
                new File(mFilesFolderPath, file.getPath()).getAbsolutePath(),
                mCacheMetaData
        ));
    }
}

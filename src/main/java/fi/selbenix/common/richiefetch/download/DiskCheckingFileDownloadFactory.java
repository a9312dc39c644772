/*
 * Wraps each download of the fallback factory in a DiskCheckingManifestDownload. That download
 * first asks the ManifestRegistry for a finished file with the same URL and size.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.common.richiefetch.manifest.ManifestRegistry;

import java.util.concurrent.Executor;

/** Makes downloads that first look for the file in the registered manifests' folders. */
public class DiskCheckingFileDownloadFactory implements IManifestFileDownloadFactory {
    private final IManifestFileDownloadFactory mFallbackFactory;
    private final ManifestRegistry mRegistry;
    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;

    public DiskCheckingFileDownloadFactory(IManifestFileDownloadFactory fallbackFactory, ManifestRegistry registry, Executor fileSystemExecutor, RunnableQueue callbackQueue) {
        mFallbackFactory = fallbackFactory;
        mRegistry = registry;
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    @Override
    public IFileDownload getFileDownload(String url, String relativePath, long size, String destinationPath, boolean isWorkManagerDownloadEnabled) {
        // Both suppliers are deferred: the registry lookup runs later on the file-system executor,
        // and the fallback download is built only if no copy is found. The same destination path
        // serves both the copy and the fallback.
        return new DiskCheckingManifestDownload(
                () -> mFallbackFactory.getFileDownload(url, relativePath, size, destinationPath, isWorkManagerDownloadEnabled),
                () -> mRegistry.existingFilePath(url, size),
                destinationPath,
                mFileSystemExecutor,
                mCallbackQueue
        );
    }
}

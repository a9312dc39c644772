/*
 * Handles made by getFileDownload share one MultilistenerDownload per URL hash. start registers a
 * handle and starts the shared download only the first time; cancel unregisters it and stops the
 * shared download once no handles remain. The shared download reports back to this class, which
 * drops its map entry so that a later request begins a new download. getFileDownload, start,
 * cancel and both callbacks are synchronized, so the map and the started flag change under one
 * monitor.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.interfaces.RunnableQueue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Downloads each URL once at a time: requests for a URL already downloading join that download,
 * which lands in the folder under the URL's hash and is then copied to each requester's
 * destination.
 */
public class DeduplicationDownloader implements MultilistenerDownload.RichieFetchMultilistenerDownloadListener {
    private final IManifestFileDownloadFactory mFactory;
    private final String mDownloadDir;
    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;
    /**
     * Keyed by the SHA-256 hash of the URL; holds only shared downloads that have not yet
     * finished, failed or been fully cancelled.
     */
    private final Map<String, MultilistenerDownload> mDownloads = new HashMap<>();

    public DeduplicationDownloader(IManifestFileDownloadFactory factory, String downloadDir, Executor fileSystemExecutor, RunnableQueue callbackQueue) {
        mFactory = factory;
        mDownloadDir = downloadDir;
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    public synchronized IFileDownload getFileDownload(String url, String relativePath, long size, String destinationPath, boolean isWorkManagerDownloadEnabled) {
        String hashId = Helpers.sha256Hash(url);
        MultilistenerDownload shared = mDownloads.get(hashId);
        if (shared == null) {
            shared = new MultilistenerDownload(mFileSystemExecutor, mCallbackQueue);
            shared.hashId = hashId;
            // Only the first requester's relative path, size and WorkManager flag shape the shared
            // download; a later requester for the same URL only brings its own destination.
            shared.download = mFactory.getFileDownload(url, relativePath, size, new File(mDownloadDir, hashId).getAbsolutePath(), isWorkManagerDownloadEnabled);
            shared.setListener(this);
            mDownloads.put(hashId, shared);
        }
        return new DeduplicatedFileDownload(this, shared, destinationPath);
    }

    synchronized void start(DeduplicatedFileDownload download) {
        MultilistenerDownload shared = download.mSharedDownload;
        shared.addListenerDownload(download);
        if (!shared.isStarted) {
            shared.isStarted = true;
            shared.download.start(shared);
        }
    }

    /** The shared download stops when its last requester cancels. */
    synchronized void cancel(DeduplicatedFileDownload download) {
        MultilistenerDownload shared = download.mSharedDownload;
        shared.removeListenerDownload(download);
        if (shared.numListeners() == 0) {
            shared.download.cancel();
            // The two-argument remove drops the entry only while it still maps to this shared
            // download, so a stale callback cannot remove a newer download for the same URL.
            mDownloads.remove(shared.hashId, shared);
        }
    }

    @Override
    public synchronized void onFailedDownload(MultilistenerDownload download, Exception error) {
        mDownloads.remove(download.hashId, download);
    }

    @Override
    public synchronized void onSucceedDownloadToPath(MultilistenerDownload download, String destinationPathFromArgs) {
        mDownloads.remove(download.hashId, download);
    }
}

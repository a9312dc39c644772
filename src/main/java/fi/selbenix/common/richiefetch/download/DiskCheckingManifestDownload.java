/*
 * start does the registry lookup and the copy on the file-system executor, then posts the outcome
 * to the callback queue. The fallback download is created and started there only when needed.
 * cancel sets a flag that those posted steps check, and it also cancels the fallback if one
 * exists.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.interfaces.RunnableQueue;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Copies the file from another manifest's folder when it is already there, else starts the
 * fallback download. Listener calls run on the callback queue.
 */
public class DiskCheckingManifestDownload implements IFileDownload {
    private final ManifestFileDownload.DownloadFactory mFallback;
    private final Callable<String> mExistingFileLookup;
    private final String mDestinationPath;
    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;
    private volatile boolean mCancelled;
    private IFileDownload mDownload;

    public DiskCheckingManifestDownload(ManifestFileDownload.DownloadFactory fallback, Callable<String> existingFileLookup, String destinationPath, Executor fileSystemExecutor, RunnableQueue callbackQueue) {
        mFallback = fallback;
        mExistingFileLookup = existingFileLookup;
        mDestinationPath = destinationPath;
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    @Override
    public void start(FileDownloadListener listener) {
        mFileSystemExecutor.execute(() -> {
            String existing = null;
            try {
                // A lookup that throws counts as no file on disk.
                existing = mExistingFileLookup.call();
            } catch (Exception ignored) {
            }
            // A failed copy also falls through to the fallback download.
            if (existing != null && Helpers.copyFile(new File(existing), new File(mDestinationPath))) {
                mCallbackQueue.post(() -> {
                    // No HTTP request was made, so the status passed is -1.
                    if (!mCancelled) listener.onSucceedDownloadToPath(this, mDestinationPath, -1);
                });
            } else {
                mCallbackQueue.post(() -> {
                    if (mCancelled) return;
                    // Created only after the cancel check; a cancel that arrives later reaches it
                    // through mDownload.
                    mDownload = mFallback.getDownload();
                    mDownload.start(listener);
                });
            }
        });
    }

    @Override
    public void cancel() {
        mCancelled = true;
        if (mDownload != null) {
            mDownload.cancel();
        }
    }
}

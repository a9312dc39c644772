/*
 * start creates one IFileDownload per ManifestFile through the factory and starts each one with a
 * FileListener that holds that file's index. The listeners update the shared per-file byte counts
 * and the remaining counter under this object's monitor. Once mFinished is set, later callbacks
 * are ignored. An empty file list completes successfully at once.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.richiefetch.manifest.ManifestFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads every file of a manifest at once. Succeeds when all have succeeded; the first failure
 * cancels the others and fails the whole.
 */
public class FilesDownload {
    private final List<ManifestFile> mFiles;
    private final FileDownloadFactory mFactory;
    private final List<IFileDownload> mDownloads = new ArrayList<>();
    /**
     * Bytes received per file, by manifest index; progress reports their sum.
     */
    private long[] mReceived;
    /**
     * Sum of the known sizes; a size of -1 adds 0, so sizes of 100 and -1 give a total of 100.
     */
    private long mTotal;
    /**
     * Files not yet succeeded; the whole download succeeds when this reaches 0.
     */
    private int mRemaining;
    private boolean mFinished;
    private Listener mListener;

    public interface FileDownloadFactory {
        IFileDownload downloadForFile(ManifestFile manifestFile);
    }

    public interface Listener {
        void onFileDownloaded(ManifestFile file);

        void onProgress(long downloadedBytes, long totalBytes);

        void onComplete(boolean success, Exception exception);
    }

    public FilesDownload(List<ManifestFile> files, FileDownloadFactory factory) {
        mFiles = files;
        mFactory = factory;
    }

    public synchronized void start(Listener listener) {
        mListener = listener;
        mReceived = new long[mFiles.size()];
        mRemaining = mFiles.size();
        for (ManifestFile file : mFiles) {
            mTotal += Math.max(file.getSize(), 0);
        }
        if (mRemaining == 0) {
            finish(true, null);
            return;
        }
        for (int i = 0; i < mFiles.size(); i++) {
            mDownloads.add(mFactory.downloadForFile(mFiles.get(i)));
        }
        for (int i = 0; i < mFiles.size(); i++) {
            // A download may report during start itself; the synchronized blocks in FileListener
            // re-enter this monitor on the same thread.
            mDownloads.get(i).start(new FileListener(i));
        }
    }

    public synchronized void cancel() {
        mFinished = true;
        for (IFileDownload download : mDownloads) {
            download.cancel();
        }
    }

    private void finish(boolean success, Exception exception) {
        mFinished = true;
        mListener.onComplete(success, exception);
    }

    private class FileListener implements FileDownloadListener {
        private final int mIndex;

        FileListener(int index) {
            mIndex = index;
        }

        @Override
        public void onStart(IFileDownload download) {
        }

        @Override
        public void onDownloadProgress(IFileDownload download, long bytesDownloaded, long totalBytes) {
            synchronized (FilesDownload.this) {
                if (mFinished) return;
                mReceived[mIndex] = bytesDownloaded;
                long downloaded = 0;
                // With files of size 100 and unknown size, reports of 40 and 30 give
                // onProgress(70, 100).
                for (long received : mReceived) downloaded += received;
                mListener.onProgress(downloaded, mTotal);
            }
        }

        @Override
        public void onFailedDownload(IFileDownload download, int httpStatusCode, Exception exception) {
            synchronized (FilesDownload.this) {
                if (mFinished) return;
                // Cancels every download, the failing one included, and sets mFinished, so later
                // callbacks are ignored.
                cancel();
                // Without an exception, one is made that names the file's URL and the HTTP status.
                mListener.onComplete(false, exception != null ? exception
                        : new Exception("Download of " + mFiles.get(mIndex).getUrl() + " failed, status " + httpStatusCode));
            }
        }

        @Override
        public void onSucceedDownloadToPath(IFileDownload download, String path, int httpStatusCode) {
            synchronized (FilesDownload.this) {
                if (mFinished) return;
                mListener.onFileDownloaded(mFiles.get(mIndex));
                if (--mRemaining == 0) finish(true, null);
            }
        }
    }
}

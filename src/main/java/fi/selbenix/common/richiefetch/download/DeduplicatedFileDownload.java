/*
 * A requester's handle on a shared download of one URL. Its start and cancel go to the
 * DeduplicationDownloader, which registers this handle on the shared download or drops it. The
 * cancelled flag and the destination are read back through the accessors.
 */
package fi.selbenix.common.richiefetch.download;

/** One caller's share of a shared download: the file is copied to its own destination. */
public class DeduplicatedFileDownload implements IFileDownload {
    private final DeduplicationDownloader mDownloader;
    final MultilistenerDownload mSharedDownload;
    private final String mDestinationPath;
    /**
     * Volatile, so isCancelled sees a cancel made on another thread.
     */
    private volatile boolean mCancelled;
    FileDownloadListener mListener;

    DeduplicatedFileDownload(DeduplicationDownloader downloader, MultilistenerDownload sharedDownload, String destinationPath) {
        mDownloader = downloader;
        mSharedDownload = sharedDownload;
        mDestinationPath = destinationPath;
    }

    @Override
    public void start(FileDownloadListener listener) {
        mListener = listener;
        mDownloader.start(this);
    }

    @Override
    public void cancel() {
        mCancelled = true;
        mDownloader.cancel(this);
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public String destinationPath() {
        return mDestinationPath;
    }
}

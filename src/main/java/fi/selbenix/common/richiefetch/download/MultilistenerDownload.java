package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.interfaces.RunnableQueue;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * MultilistenerDownload to store deduplicated listeners and notify them when
 * download is progressing.
 */
class MultilistenerDownload implements FileDownloadListener {
    /**
     * Add and remove lock on this list; callbacks iterate over a copy from listeners().
     */
    private final List<DeduplicatedFileDownload> mListenerDownloads = new ArrayList<>();
    private final Executor mFileSystemExecutor;
    private final RunnableQueue mCallbackQueue;

    public MultilistenerDownload(Executor fileSystemExecutor, RunnableQueue callbackQueue) {
        mFileSystemExecutor = fileSystemExecutor;
        mCallbackQueue = callbackQueue;
    }

    /**
     * Returns a copy, so listeners added or removed during a notification pass do not disturb the
     * loop in progress.
     */
    private List<DeduplicatedFileDownload> listeners() {
        return new ArrayList<>(mListenerDownloads);
    }

    public void addListenerDownload(DeduplicatedFileDownload fileDownload) {
        synchronized (mListenerDownloads) {
            mListenerDownloads.add(fileDownload);
        }
    }

    public int numListeners() {
        return mListenerDownloads.size();
    }

    /**
     * A notification when download progresses. It notifies download progress
     * for all added deduplicated file downloads.
     *
     * @param fileDownload  Downloader that is dispatching this callback to the
     *                      listeners.
     * @param bytesReceived Number of bytes received so far.
     * @param bytesTotal    Total number of bytes to download.
     */
    @Override
    public void onDownloadProgress(IFileDownload fileDownload, long bytesReceived, long bytesTotal) {
        for (DeduplicatedFileDownload download : listeners()) {
            // A cancelled deduplicated download gets no callbacks, while the shared download keeps
            // running for the others.
            if (download.isCancelled()) {
                continue;
            }

            // An entry with a null listener is skipped but stays registered.
            FileDownloadListener listener = download.mListener;
            if (listener != null) {
                listener.onDownloadProgress(download, bytesReceived, bytesTotal);
            }
        }
    }

    /**
     * A notification when download has failed.
     */
    @Override
    public void onFailedDownload(IFileDownload fileDownload, int HTTPStatusCode, Exception e) {
        // The owner is held weakly and is told first, without the status code, before each
        // deduplicated listener.
        if (mListener != null && mListener.get() != null) {
            mListener.get().onFailedDownload(this, e);
        }

        for (DeduplicatedFileDownload download : listeners()) {
            if (download.isCancelled()) {
                continue;
            }

            FileDownloadListener listener = download.mListener;
            if (listener != null) {
                listener.onFailedDownload(download, HTTPStatusCode, e);
            }
        }

        // After a failure every listener is dropped, so later events reach nobody.
        mListenerDownloads.clear();
    }

    @Override
    public void onStart(IFileDownload download) {
        for (DeduplicatedFileDownload deduplicatedFileDownload : listeners()) {
            if (deduplicatedFileDownload.isCancelled()) {
                continue;
            }

            FileDownloadListener listener = deduplicatedFileDownload.mListener;
            if (listener != null) {
                listener.onStart(deduplicatedFileDownload);
            }
        }
    }

    /**
     * A notification when download has succeed.
     * Notifies success to all listeners and their IFileDownloads. Also
     * copies downloaded file to deduplicated file's user provided destination
     * path.
     */
    @Override
    public void onSucceedDownloadToPath(IFileDownload fileDownload, String path, int HTTPStatusCode) {
        // The owner hears of success at once on the calling thread; the copies below run later on
        // the file-system executor.
        if (mListener != null && mListener.get() != null) {
            mListener.get().onSucceedDownloadToPath(this, path);
        }

        mFileSystemExecutor.execute(() -> {
            for (DeduplicatedFileDownload download : listeners()) {
                if (download.isCancelled()) {
                    continue;
                }

                boolean msuccess;
                final File dst = new File(download.destinationPath());
                // The result of mkdirs is ignored; only the existence check decides, so an already
                // existing directory counts as success.
                dst.getParentFile().mkdirs();

                msuccess = dst.getParentFile().exists();

                // An existing destination file is left as is and counts as success.
                if (msuccess && !dst.exists()) {
                    msuccess = Helpers.copyFile(new File(path), dst);
                }

                // Checked again after the copy, so a download cancelled while its copy ran gets no
                // callback, though the copied file stays.
                if (download.isCancelled()) {
                    continue;
                }

                if (download.mListener != null) {
                    // Effectively final copy so the posted lambda can capture it.
                    final boolean success = msuccess;
                    mCallbackQueue.post(() -> {
                        if (success) {
                            download.mListener.onSucceedDownloadToPath(download, download.destinationPath(), HTTPStatusCode);
                        } else {
                            download.mListener.onFailedDownload(download, HTTPStatusCode, null);
                        }
                    });
                }
            }

            // The shared file at path is deleted only after every copy, so each listener copies
            // from the same source. A failed delete is only logged.
            mListenerDownloads.clear();

            if (!new File(path).delete()) {
                Log.error("Couldn't remove downloaded file: " + path);
            }
        });
    }

    public void removeListenerDownload(DeduplicatedFileDownload fileDownload) {
        synchronized (mListenerDownloads) {
            mListenerDownloads.remove(fileDownload);
        }
    }

    /**
     * Listens to MultilistenerDownload related events.
     */
    public interface RichieFetchMultilistenerDownloadListener {
        /**
         * A notification when download fails.
         *
         * @param download the download which failed.
         * @param error    download error.
         */
        void onFailedDownload(MultilistenerDownload download, Exception error);

        /**
         * @see FileDownloadListener#onSucceedDownloadToPath
         * @param download                Multilistener download which succeeded.
         * @param destinationPathFromArgs Path to destination file.
         */
        void onSucceedDownloadToPath(MultilistenerDownload download, String destinationPathFromArgs);
    }

    public void setListener(RichieFetchMultilistenerDownloadListener fetchListener) {
        mListener = new WeakReference<>(fetchListener);
    }

    private WeakReference<RichieFetchMultilistenerDownloadListener> mListener;

    IFileDownload download;
    String hashId;
    boolean isStarted;
}

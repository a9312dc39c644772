/*
 * getFileDownload gives RetryingFileDownload a function from timeout to a fresh UrlFileDownload,
 * so each attempt is a new object. An attempt builds a URLDownload through AppdataNetworking and
 * queues it with itself as the listener. It then turns that download's start, progress and
 * completion into FileDownloadListener calls.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.interfaces.AppdataNetworking;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.common.urldownload.URLDownload;

import java.io.File;
import java.net.URL;

/**
 * Network file downloads through the app's download queue, retried by RetryingFileDownload; the
 * retries wait on the given queue.
 */
public class FileDownloadFactory implements IFileDownloadFactory {
    private final AppdataNetworking mNetworking;
    private final RunnableQueue mRetryQueue;

    public FileDownloadFactory(AppdataNetworking networking, RunnableQueue retryQueue) {
        mNetworking = networking;
        mRetryQueue = retryQueue;
    }

    @Override
    public IFileDownload getFileDownload(String url, String destinationPath, boolean isWorkManagerDownloadEnabled) {
        return new RetryingFileDownload(timeout -> new UrlFileDownload(url, destinationPath, timeout), mRetryQueue);
    }

    /** One attempt; timeout is in seconds. Any status but 2xx is a failure, network errors report 0. */
    private class UrlFileDownload extends URLDownload.Listener implements IFileDownload {
        private final String mUrl;
        private final String mDestinationPath;
        private final int mTimeout;
        private FileDownloadListener mListener;
        private URLDownload mDownload;

        UrlFileDownload(String url, String destinationPath, int timeout) {
            mUrl = url;
            mDestinationPath = destinationPath;
            mTimeout = timeout;
        }

        @Override
        public void start(FileDownloadListener listener) {
            mListener = listener;
            try {
                // A malformed URL or a throwing downloadToFile is reported at once, on the
                // caller's thread, and nothing is queued.
                mDownload = mNetworking.downloadToFile(new URL(mUrl), new File(mDestinationPath));
            } catch (Exception e) {
                listener.onFailedDownload(this, 0, e);
                return;
            }
            // Seconds to milliseconds: a timeout of 30 becomes 30000.
            mDownload.setCallTimeout(mTimeout * 1000);
            // The timeout and the listener are set before queueing, so the first callback finds
            // them in place.
            mDownload.setListener(this);
            mNetworking.queueDownload(mDownload);
        }

        @Override
        public void cancel() {
            // Null when start never ran or failed before a URLDownload was made; cancel then does
            // nothing.
            if (mDownload != null) {
                mDownload.cancel();
            }
        }

        @Override
        public void onStart(URLDownload download) {
            mListener.onStart(this);
        }

        @Override
        public void onProgress(URLDownload download, long receivedBytes, long totalBytes) {
            mListener.onDownloadProgress(this, receivedBytes, totalBytes);
        }

        @Override
        public void onCompletion(URLDownload download, boolean success, Exception e) {
            int status = download.getHttpStatusCode();
            // Both the success flag and a 2xx status are needed: a status of 206 passes, while a
            // completed 304 or 404 is reported as a failure with that status.
            if (success && status / 100 == 2) {
                mListener.onSucceedDownloadToPath(this, mDestinationPath, status);
            } else {
                mListener.onFailedDownload(this, status, e);
            }
        }
    }
}

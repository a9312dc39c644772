/*
 * Runs a file download made by a factory and restarts it after retryable failures. Each attempt
 * gets this object as its listener. Progress and success go on to the caller's listener, while
 * onStart is swallowed. On a failure, or on a success with a retryable HTTP status, DownloadRetry
 * decides whether to try again and after what wait. The retry is posted to the delayed queue and
 * reruns start with the same listener unless cancel came first.
 */
package fi.selbenix.common.richiefetch.download;

import fi.selbenix.common.Mutable;
import fi.selbenix.common.interfaces.RunnableQueue;
import fi.selbenix.common.networking.DownloadRetry;

/**
 * Wraps FileDownload and provides retry mechanism.
 */
public class RetryingFileDownload implements IFileDownload, FileDownloadListener {

    private final TimeoutFileDownloadFactory mDownloadFactory;
    private final RunnableQueue mDelayedRetryQueue;

    private IFileDownload mFileDownload;
    private FileDownloadListener mFileDownloadListener;
    private DownloadRetry mDownloadRetry;
    private long mBytesReceived;
    /**
     * Never reset by start, so after a retry begins again from zero, progress stays silent until
     * it passes the best earlier count: if 500 was reached, a later 200 is dropped and 600 is
     * sent.
     */
    private long mHighestNotifiedReceivedBytes = 0;
    private volatile boolean mCancelled;

    public RetryingFileDownload(TimeoutFileDownloadFactory downloadFactory, RunnableQueue delayedRetryQueue) {
        mDownloadFactory = downloadFactory;
        mDelayedRetryQueue = delayedRetryQueue;
    }

    public interface TimeoutFileDownloadFactory {
        IFileDownload getFileDownload(int timeout);
    }

    public void cancel() {
        mCancelled = true;
        if (mFileDownload != null) {
            mFileDownload.cancel();
        }
    }

    public void onDownloadProgress(IFileDownload fileDownload, long bytesReceived, long bytesTotal) {
        // Stored before the duplicate check so retry decisions see this attempt's real byte count.
        mBytesReceived = bytesReceived;

        if (mHighestNotifiedReceivedBytes >= bytesReceived) {
            return;
        }

        mHighestNotifiedReceivedBytes = bytesReceived;

        if (mFileDownloadListener != null) {
            mFileDownloadListener.onDownloadProgress(this, bytesReceived, bytesTotal);
        }
    }

    public void onFailedDownload(IFileDownload fileDownload, int HTTPStatusCode, Exception e) {
        // Integer division keeps the hundreds digit: 204 / 100 is 2, so a failure reported with
        // any 2xx status is retried instead of passed on.
        final boolean wasSuccess = (HTTPStatusCode / 100) == 2;
        if (!DownloadRetry.isRetryableFailureHTTPStatus(HTTPStatusCode) && !wasSuccess) {
            mFileDownloadListener.onFailedDownload(this, HTTPStatusCode, e);
            return;
        }

        retryDownloadWithStatusCode(HTTPStatusCode, e);
    }

    public void onStart(IFileDownload fileDownload) { }

    public void onSucceedDownloadToPath(IFileDownload fileDownload, String destinationPathFromArgs, int HTTPStatusCode) {
        if (DownloadRetry.isRetryableFailureHTTPStatus(HTTPStatusCode)) {
            retryDownloadWithStatusCode(HTTPStatusCode, null);
            return;
        }

        if (mFileDownloadListener != null) {
            mFileDownloadListener.onSucceedDownloadToPath(this, destinationPathFromArgs, HTTPStatusCode);
        }
    }

    public void start(final FileDownloadListener fileDownloadListener) {
        mBytesReceived = 0;

        boolean isInitialDownload = mDownloadRetry == null;

        mFileDownloadListener = fileDownloadListener;
        // The first attempt gets a factory timeout of 5 and every retry 60, since mDownloadRetry
        // is created only on the first retry.
        mFileDownload = mDownloadFactory.getFileDownload(isInitialDownload ? 5 : 60);
        mFileDownload.start(this);
    }

    private void retryDownloadWithStatusCode(int HTTPStatusCode, Exception e) {
        if (mDownloadRetry == null) {
            mDownloadRetry = new DownloadRetry();
        }

        Mutable<Float> nextTickRef = new Mutable<>(0f);

        boolean shouldRetry;
        // Once bytes have arrived, the byte-aware overload decides; otherwise the plain one does.
        if (mBytesReceived > 0) {
            shouldRetry = mDownloadRetry.shouldRetry(mBytesReceived, nextTickRef);
        } else {
            shouldRetry = mDownloadRetry.shouldRetry(nextTickRef);
        }

        // The tick is scaled by 1000, so 1.5 becomes a delay of 1500.
        long delay = (long) (nextTickRef.getValue() * 1000f);
        if (shouldRetry) {
            mDelayedRetryQueue.postDelayed(delay, () -> {
                // Cancel may arrive while the retry waits, so the flag is checked again before
                // restarting.
                if (!mCancelled) {
                    start(mFileDownloadListener);
                }
            });
        } else if (mFileDownloadListener != null) {
            mFileDownloadListener.onFailedDownload(this, HTTPStatusCode, e);
        }
    }
}

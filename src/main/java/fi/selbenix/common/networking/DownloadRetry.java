package fi.selbenix.common.networking;

import fi.selbenix.common.Mutable;

/**
 * Retry policy of one download: up to 5 retries with a doubling wait (1, 2, 4, 8, 16 seconds). A
 * failed attempt that received bytes starts the count again.
 */
public class DownloadRetry {
    private static final int MAX_RETRIES = 5;
    private int mRetries;

    /** Network failures (status 0), timeouts, throttling and server errors are worth a retry. */
    public static boolean isRetryableFailureHTTPStatus(int status) {
        return status == 0 || status == 408 || status == 429 || status >= 500;
    }

    public boolean shouldRetry(long bytesReceived, Mutable<Float> nextTick) {
        if (bytesReceived > 0) {
            mRetries = 0;
        }
        return shouldRetry(nextTick);
    }

    /** Sets nextTick to the wait in seconds before the next attempt. */
    public boolean shouldRetry(Mutable<Float> nextTick) {
        if (mRetries >= MAX_RETRIES) {
            return false;
        }
        nextTick.setValue((float) (1 << mRetries++));
        return true;
    }
}

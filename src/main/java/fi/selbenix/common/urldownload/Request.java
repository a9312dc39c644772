/*
 * Bundles a download, its Cronet request and a timeout handler so start runs them in a fixed
 * order.
 */
package fi.selbenix.common.urldownload;

import org.chromium.net.UrlRequest;

/**
 * Holds together a download, request, and timeoutHandler.
 */
@SuppressWarnings("WeakerAccess")
public final class Request {
    private final URLDownload download;
    private final UrlRequest request;
    private final CronetRequestTimeoutHandler timeoutHandler;

    /** Creates an immutable request container. */
    public Request(URLDownload download, UrlRequest request, CronetRequestTimeoutHandler timeoutHandler) {
        this.download = download;
        this.request = request;
        this.timeoutHandler = timeoutHandler;
    }

    public void start() {
        // A download already cancelled is never started, so no timeouts are armed for it.
        if (download.isCanceled()) {
            return;
        }

        request.start();
        // Timeouts are enabled only after the request has started.
        timeoutHandler.enableTimeouts(request);
    }
}

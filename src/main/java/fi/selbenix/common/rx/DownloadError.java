/*
 * An exception that pairs the URL of a failed download with its cause.
 */
package fi.selbenix.common.rx;

import java.net.URL;

@SuppressWarnings("WeakerAccess")
public final class DownloadError extends Exception {
    private final URL url;

    public DownloadError(URL url, Throwable cause) {
        super(cause);
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }
}

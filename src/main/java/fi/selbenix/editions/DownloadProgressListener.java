/*
 * Callbacks for an edition's download: start, progress with a paused flag and amounts, success,
 * failure with its Throwable, and missing entitlements.
 */
package fi.selbenix.editions;

public interface DownloadProgressListener {
    void editionWillStartDownload(Edition edition);
    void editionDidDownload(Edition edition);
    void editionDidFailDownload(Edition edition, Throwable error);
    void editionDownloadProgress(Edition edition, float progress, boolean paused, long downloadedAmount, long downloadSize);
    void editionDidFailWithNoEntitlements(Edition edition);
}

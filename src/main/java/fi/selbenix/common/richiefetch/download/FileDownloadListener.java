/*
 * Receives a file download's callbacks: start, progress in bytes, and failure or success with an
 * HTTP status. Each call passes the download it concerns.
 */
package fi.selbenix.common.richiefetch.download;

public interface FileDownloadListener {
    void onStart(IFileDownload download);

    void onDownloadProgress(IFileDownload download, long bytesDownloaded, long totalBytes);

    void onFailedDownload(IFileDownload download, int httpStatusCode, Exception exception);

    void onSucceedDownloadToPath(IFileDownload download, String path, int httpStatusCode);
}

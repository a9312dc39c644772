/*
 * A file download that reports to its start listener and can be cancelled.
 */
package fi.selbenix.common.richiefetch.download;

public interface IFileDownload {
    void start(FileDownloadListener listener);

    void cancel();
}

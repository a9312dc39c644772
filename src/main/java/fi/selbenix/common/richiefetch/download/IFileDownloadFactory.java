/*
 * Makes a file download of a URL to a destination path.
 */
package fi.selbenix.common.richiefetch.download;

public interface IFileDownloadFactory {
    IFileDownload getFileDownload(String url, String destinationPath, boolean isWorkManagerDownloadEnabled);
}

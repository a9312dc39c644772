/*
 * Makes a file download that also knows the file's manifest path and size.
 */
package fi.selbenix.common.richiefetch.download;

public interface IManifestFileDownloadFactory {
    IFileDownload getFileDownload(String url, String relativePath, long size, String destinationPath, boolean isWorkManagerDownloadEnabled);
}

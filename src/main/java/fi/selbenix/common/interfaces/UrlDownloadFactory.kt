/*
 * Builds URLDownload requests that save the response to a file or keep it in memory.
 */
package fi.selbenix.common.interfaces

import fi.selbenix.common.urldownload.URLDownload
import java.io.File
import java.net.URL

interface UrlDownloadFactory {
    fun downloadToFile(url: URL, destinationFile: File): URLDownload
    fun downloadToMemory(url: URL): URLDownload
}

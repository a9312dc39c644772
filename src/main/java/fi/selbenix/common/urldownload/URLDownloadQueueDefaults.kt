/*
 * Supplies a download factory that builds each URLDownload straight from its constructor; JvmName
 * keeps the Java class name URLDownloadQueueKt.
 */
@file:JvmName("URLDownloadQueueKt")

package fi.selbenix.common.urldownload

import fi.selbenix.common.interfaces.UrlDownloadFactory
import java.io.File
import java.net.URL

internal fun defaultUrlDownloadFactory(): UrlDownloadFactory = object : UrlDownloadFactory {
    override fun downloadToFile(url: URL, destinationFile: File) = URLDownload(url, destinationFile)

    override fun downloadToMemory(url: URL) = URLDownload(url)
}

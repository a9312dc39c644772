/*
 * Accepts URLDownload requests to run and gives the factory that builds them; HttpEventLogger
 * hands its event requests to queueDownload.
 */
package fi.selbenix.common.interfaces

import fi.selbenix.common.urldownload.URLDownload

interface IUrlDownloadQueue {
    val urlDownloadFactory: UrlDownloadFactory
    fun queueDownload(download: URLDownload)
    fun queueDownload(download: URLDownload, prioritize: Boolean)
    fun cancelAllDownloads()
    fun prioritizeDownloadWithCancellationOfPreviousInstances(download: URLDownload)
    fun setMaxConcurrentDownloads(maxConcurrentDownloads: Int)
}

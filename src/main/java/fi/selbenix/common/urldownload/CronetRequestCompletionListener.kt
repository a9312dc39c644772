/*
 * Told when a URLDownload's Cronet request completes; visible only inside this module.
 */
package fi.selbenix.common.urldownload

internal interface CronetRequestCompletionListener {
    fun onDownloadCompleted(download: URLDownload)
}

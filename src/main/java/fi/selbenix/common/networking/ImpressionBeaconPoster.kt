package fi.selbenix.common.networking

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL

/**
 * Can be given any generic beacon callback, or made with [makeURLDownloading] to create URLDownloads per your beacon urls.
 * 
 * Use: 
 * val poster = ImpressionBeaconPoster.makeURLDownloading(downloadQueue) 
 * -- OR --
 * val poster = ImpressionBeaconPoster {  } 
 *
 * poster.postToBeacons(someUrlList)
 */
class ImpressionBeaconPoster(private val callBeacon: (URL) -> Unit) {
    
    fun postToBeacons(urls: List<URL>) {
        // Calls the callback once per URL, in list order. An empty list does nothing.
        urls.forEach(callBeacon)
    }

    companion object {

        fun makeURLDownloading(queue: IUrlDownloadQueue): ImpressionBeaconPoster =
                ImpressionBeaconPoster { url ->
                    val download = URLDownload(url, null)
                    // Completion is ignored. Beacon failures are neither retried nor reported.
                    download.setListener(object : URLDownload.Listener() {
                        override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) {
                        }
                    })
                    queue.queueDownload(download)
                }
    }
}

/*
 * Describes one HTTP request: the target URL, a method that defaults to GET, optional headers,
 * timeout, content type and upload bytes that default to null, and a priority flag that defaults
 * to false.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL

data class URLDownloadRequest(
        val url: URL,
        val method: URLDownload.RequestMethod = URLDownload.RequestMethod.GET,
        val headers: Map<String, String>? = null,
        val timeoutInMilliseconds: Int? = null,
        val prioritized: Boolean = false,
        val contentType: ContentType? = null,
        val bytesToUpload: ByteArray? = null
)

package fi.selbenix.maggio.library.entitlements

import fi.selbenix.common.Log
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL

/**
 * Class representing the endpoint associated with entitlements.
 * @param url: an [URL] object representing entitlements' URL.
 * @param method: [URLDownload.RequestMethod] that defines entitlements' HTTP method.
 * @see [EntitlementsEndpoint.create]
 */
data class EntitlementsEndpoint(val url: URL, val method: URLDownload.RequestMethod) {

    /**
     * Utility static method for [EntitlementsEndpoint] creation.
     *
     * Note that, if `method` param is null, blank or is not parsable into [URLDownload.RequestMethod] then defaults to POST.
     *
     * @param url: a string that can be parsed into [URL] object representing entitlements' URL.
     * @param method: a string that defines entitlements' HTTP method.
     */
    companion object {

        /**
         * URL(url) throws MalformedURLException for an unparsable url; only the method has a
         * fallback.
         */
        fun create(url: String, method: String?): EntitlementsEndpoint {
            return EntitlementsEndpoint(
                url = URL(url),
                method = method.ifNotNullOrBlank()?.let {
                    try {
                        URLDownload.RequestMethod.fromString(it)
                    } catch (e: Throwable) {
                        Log.warn(e)
                        null
                    }
                } ?: URLDownload.RequestMethod.POST,
            )
        }
    }
}

package fi.selbenix.common.extensions

import android.net.Uri
import fi.selbenix.common.Log
import java.net.URI
import java.net.URL

fun URL.androidUri(): Uri = Uri.parse(this.toString())


/**
 * Splits the [URL]'s query into a list of its key-value pair components, keeping their original order.
 */
fun URL.queryParams() : List<QueryKeyValuePair> {
    val list = arrayListOf<QueryKeyValuePair>()
    val query = query
    if (!query.isNullOrBlank()) {
        for (pair in query.split("&")) {
            // A pair with more than one "=", e.g. "a=b=c", splits into three parts and is skipped
            // with a warning.
            val components = pair.split("=")
            if (components.size > 2) {
                Log.warn("Unsupported component size: ${components.size} ($pair)")
                continue
            }
            // No percent-decoding is done, so keys and values stay as they appear in the URL.
            list += QueryKeyValuePair(components[0], if (components.size == 2) components[1] else null)
        }
    }
    return list
}

/**
 * Returns [URL]'s string representation without its query part.
 */
fun URL.stringWithoutQuery(): String {
    // toURI throws URISyntaxException if the URL is not a valid URI.
    val currentUri = toURI()
    val uriWithoutQuery = URI(
        currentUri.scheme,
        currentUri.userInfo,
        currentUri.host,
        currentUri.port,
        currentUri.path,
        null,
        currentUri.fragment
    )
    return uriWithoutQuery.toString()
}

/*
 * Fetches images for Picasso through a Cronet engine's HttpURLConnection and wraps each reply as
 * an OkHttp Response. The context-based factory builds a disk-cached engine and passes it to the
 * two-argument factory. For each request, load decides whether the connection may use caches,
 * fails on any status of 300 or more, and streams the connection's input as the body. shutdown
 * stops the engine and logs and swallows any error through tryCatch.
 */
package fi.selbenix.common

import android.content.Context

import com.squareup.picasso.Downloader

import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.urldownload.CronetFactory

import java.io.IOException
import java.net.HttpURLConnection

import okhttp3.CacheControl
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import okio.Okio

import org.chromium.net.CronetEngine

class PicassoCronetDownloader(private val cronetEngine: CronetEngine,
                              private val networkStateProvider: NetworkStateProvider) : Downloader {
    companion object {
        /**
         * Must run off the main thread, which assertNotMainThread enforces. The cache size comes
         * from calculateDiskCacheSize on the chosen directory, and pinning stays on because
         * skipPinning is false.
         */
        fun create(context: Context, networkStateProvider: NetworkStateProvider, cacheDirName: String = "picasso-cache-2") : PicassoCronetDownloader {
            Assertions.assertNotMainThread()

            val cacheDir = cacheDir(context, cacheDirName)
            val cacheSizeBytes = calculateDiskCacheSize(cacheDir)

            val cacheConfig = CronetFactory.CacheConfig(cacheDir, cacheSizeBytes)
            val cronetEngine = CronetFactory.create(context, skipPinning = false, cacheConfig = cacheConfig)

            return create(networkStateProvider, cronetEngine)
        }

        fun create(networkStateProvider: NetworkStateProvider,
                   cronetEngine: CronetEngine): PicassoCronetDownloader{

            return PicassoCronetDownloader(cronetEngine, networkStateProvider)
        }

        fun deleteLegacyPicassoCache(context: Context) {
            val legacyPicassoCacheDir = legacyCacheDir(context)
            if(legacyPicassoCacheDir.exists()) {
                Helpers.deleteDirectory(legacyPicassoCacheDir)
            }
        }
    }

    private fun useCaches(cacheControl: CacheControl): Boolean {
        // Caches are allowed when offline, when the request lacks no-cache, or when it asks
        // only-if-cached; for example, online with no-cache and without only-if-cached gives
        // false.
        return !networkStateProvider.isInternetConnectionAvailable() || !cacheControl.noCache() || cacheControl.onlyIfCached()
    }

    override fun load(request: Request): Response {
        val url = request.url().url()

        val connection = cronetEngine.openConnection(url) as HttpURLConnection

        val cache = request.cacheControl()
        connection.useCaches = useCaches(cache)
        connection.connect()

        val responseCode = connection.responseCode
        // Redirects and errors both end here as an IOException, after the connection is
        // disconnected.
        if(responseCode >= 300) {
            connection.disconnect()
            throw IOException("HTTP ${responseCode}: ${connection.responseMessage}")
        }

        // A missing or unparsable length becomes 0, and tryCatch logs any parse failure.
        val contentLength = tryCatch { connection.getHeaderField("content-length")?.toLong() } ?: 0L
        val contentType = tryCatch { connection.getHeaderField("content-type") }
        val type = contentType?.let { MediaType.parse(it) }
        val body = ResponseBody.create(type, contentLength, Okio.buffer(Okio.source(connection.inputStream)))

        // The protocol and the empty message are fixed values, not read from the connection.
        return Response.Builder().body(body).request(request).protocol(Protocol.HTTP_2).code(responseCode).message("").build()
    }

    override fun shutdown() {
        tryCatch { cronetEngine.shutdown() }
    }
}

package fi.selbenix.maggio.library.news

import android.webkit.MimeTypeMap
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService

/**
 * The app's local HTTP server on localhost, which the article, paywall, privacy and local news web
 * views load their pages from (NewsArticleHttpUrlFactory builds the URLs):
 * - `/<publisherId>/<contentHash or _>/`: the article's HTML (NewsNetworking, its cache or the
 *   offline NewsCache);
 * - `/<publisherId>/<contentHash or _>/<path>`: an asset or gallery photo of that article;
 * - `/global/[<publication>]app-assets/<path>` and `/<publisherId>/<hash>/[<publication>]app-assets/<path>`:
 *   a file of the asset pack, and `mraid.js` from mraidFileProvider.
 * The accept loop runs on scheduledExecutor (the server's own), each request on executor.
 */
class NewsArticleHttpServer @JvmOverloads constructor(
    private val articleServerProvider: () -> NewsNetworking?,
    private val mraidFileProvider: MraidFileProvider,
    private val scheduledExecutor: ScheduledExecutorService,
    private val executor: Executor,
    private val port: Int = 0,
) {
    @Volatile
    private var serverSocket: ServerSocket? = null

    /** The port the server listens on; 0 before start. */
    val listeningPort: Int
        get() = serverSocket?.localPort ?: 0

    @Synchronized
    fun start() {
        if (serverSocket != null) return
        val socket = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        serverSocket = socket
        scheduledExecutor.execute {
            while (!socket.isClosed) {
                try {
                    val client = socket.accept()
                    executor.execute { handle(client) }
                } catch (e: SocketException) {
                    // Closed by stop().
                } catch (e: IOException) {
                    Log.error(e)
                }
            }
        }
    }

    @Synchronized
    fun stop() {
        try {
            serverSocket?.close()
        } catch (e: IOException) {
            Log.error(e)
        }
        serverSocket = null
        scheduledExecutor.shutdown()
    }

    /** The full article, from NewsNetworking's caches or the network; null without networking. */
    fun getFullArticle(publisherId: String, contentHash: String?): NewsArticleFeedArticle? =
        articleServerProvider()?.fetchArticle(publisherId, contentHash)?.article

    private fun handle(client: Socket) {
        client.use { socket ->
            try {
                val reader = BufferedReader(InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1))
                val requestLine = reader.readLine() ?: return
                // The headers are read and ignored.
                while (!reader.readLine().isNullOrEmpty()) Unit
                val parts = requestLine.split(" ")
                val out = socket.getOutputStream()
                if (parts.size < 2 || (parts[0] != "GET" && parts[0] != "HEAD")) {
                    respond(out, 405, "Method Not Allowed", null, null)
                    return
                }
                val path = parts[1].substringBefore('?').substringBefore('#').trimStart('/')
                when (val result = resolve(path)) {
                    is NewsNetworkingResult.Ok -> {
                        // A HEAD answer sends no body, so its stream is closed here.
                        if (parts[0] != "GET") result.content.close()
                        respond(out, 200, "OK", result.mimeType, result.content.takeIf { parts[0] == "GET" })
                    }
                    is NewsNetworkingResult.HttpError -> respond(out, result.responseCode, "Error", null, null)
                    is NewsNetworkingResult.DownloadError -> respond(out, 502, "Bad Gateway", null, null)
                    NewsNetworkingResult.ContentError, null -> respond(out, 404, "Not Found", null, null)
                }
            } catch (e: IOException) {
                Log.error(e)
            }
        }
    }

    private fun resolve(path: String): NewsNetworkingResult? {
        val segments = path.split('/')
        if (segments.size < 2) return null
        val appAssetsIndex = segments.indexOfFirst { it.endsWith("app-assets") }
        if (appAssetsIndex == 1 || appAssetsIndex == 2) {
            return appAsset(segments.drop(appAssetsIndex + 1).joinToString("/") { decode(it) })
        }
        if (segments[0] == "global") return null
        val publisherId = decode(segments[0])
        val contentHash = decode(segments[1]).takeIf { it != "_" }
        val assetPath = segments.drop(2).joinToString("/") { decode(it) }
        val networking = articleServerProvider() ?: return null
        return if (assetPath.isEmpty()) {
            networking.fetchArticleHtml(publisherId, contentHash)
        } else {
            networking.fetchArticleAsset(publisherId, contentHash, assetPath)
        }
    }

    private fun appAsset(path: String): NewsNetworkingResult? {
        val file = if (path == "mraid.js") {
            mraidFileProvider() ?: assetPackFile(path)
        } else {
            assetPackFile(path)
        } ?: return null
        if (!file.isFile) return null
        return NewsNetworkingResult.Ok(FileInputStream(file), mimeType(path, MimeTypeMap.getSingleton()))
    }

    /** A file inside the asset pack's folder; a path that leads out of it gives null. */
    private fun assetPackFile(path: String): File? {
        val dir = AssetPackHolder.assetPack?.assetsDir?.let { File(it).canonicalFile } ?: return null
        val file = File(dir, path).canonicalFile
        return file.takeIf { it.path.startsWith(dir.path + File.separator) }
    }

    private fun respond(out: OutputStream, code: Int, reason: String, mimeType: String?, body: InputStream?) {
        val bytes = body?.use { it.readBytes() } ?: ByteArray(0)
        val header = buildString {
            append("HTTP/1.1 $code $reason\r\n")
            if (mimeType != null) append("Content-Type: $mimeType\r\n")
            append("Content-Length: ${bytes.size}\r\n")
            append("Access-Control-Allow-Origin: *\r\n")
            append("Cache-Control: no-cache\r\n")
            append("Connection: close\r\n\r\n")
        }
        out.write(header.toByteArray(StandardCharsets.ISO_8859_1))
        ByteArrayInputStream(bytes).copyTo(out)
        out.flush()
    }

    companion object {
        /** Encodes one path segment ("a b/c" gives "a%20b%2Fc"). */
        @JvmStatic
        fun encode(value: String): String =
            URLEncoder.encode(value, "UTF-8").replace("+", "%20")

        private fun decode(segment: String): String =
            URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8")
    }
}

/*
 * Fetches news articles and their assets, looking first in a short-lived in-memory article cache,
 * then in an optional persistent NewsCache, and only then over the network through the injected
 * connection provider. Article lookups go through the same three layers whether callers use the
 * reactive articleFeedArticle overloads or the blocking fetchArticleHtml and fetchArticleAsset.
 * Those blocking calls wrap every outcome in a NewsNetworkingResult: Ok with a stream and content
 * type, HttpError, ContentError or DownloadError. Two locks guard the shared state: one for the
 * article cache and one for the map of article requests still in flight.
 */
@file:JvmName("NewsNetworkingMimeTypes")

package fi.selbenix.maggio.library.news

import android.net.Uri
import android.os.SystemClock
import android.webkit.MimeTypeMap
import androidx.annotation.VisibleForTesting
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.runBlockingWithOuterScope
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.UiScheduler
import fi.selbenix.maggio.library.news.cache.NewsCache
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.nio.charset.StandardCharsets
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.chromium.net.CronetEngine

class NewsNetworking(
    private val connectionProvider: NewsNetworkingConnectionProvider,
    private val feedTransformer: FeedTransformer?,
    private val remoteArticlesDownloadBaseURL: URL,
    private val newsCache: NewsCache?,
    private val scaledUrlProvider: (String) -> String
) {

    /**
     * Keyed by publisher id plus content hash and guarded by articleCacheLock, since writers and
     * readers run on whichever thread does the fetch.
     */
    private val articleCache = ArticleCache()
    private val articleCacheLock = ReentrantLock()

    // In-flight article requests, keyed by article URL
    private val singleCache =
        mutableMapOf<String, Single<NewsNetworkingArticleData>>()
    /**
     * Guards singleCache both here and inside the doOnEvent callback, which runs on the
     * computation scheduler.
     */
    private val singleCacheLock = ReentrantLock()
    private val mimeTypeMap = MimeTypeMap.getSingleton()

    fun articleFeedArticle(sectionFeedArticle: NewsArticle): Single<NewsNetworkingArticleData> {
        return this.articleFeedArticle(sectionFeedArticle.publisherId, sectionFeedArticle.contentHash)
    }

    /**
     * Loads the article through the cache layers first, then resolves the asset path against that
     * article's asset and gallery lists.
     */
    fun fetchArticleAsset(publisherId: String, contentHash: String?, path: String): NewsNetworkingResult {
        return fetchArticleContent(publisherId, contentHash) { fetchedArticle ->
            fetchArticleAsset(fetchedArticle.article, path)
        }
    }

    fun fetchAsset(url: String): NewsNetworkingResult {
        return fetchAsset(URL(url), mimeType(url, mimeTypeMap))
    }

    /**
     * The persistent cache is only read here, never written. On a miss the whole body is buffered
     * in memory before the stream is returned, so the caller gets a stream that needs no open
     * connection.
     */
    private fun fetchAsset(url: URL, contentType: String): NewsNetworkingResult {
        // runBlockingWithOuterScope blocks the calling thread until the suspending cache lookup
        // returns.
        newsCache?.let { cache ->
            runBlockingWithOuterScope { cache.cachedAsset(url) }?.let { asset ->
                return NewsNetworkingResult.Ok(ByteArrayInputStream(asset.data), contentType)
            }
        }

        return try {
            val connection = connectionFromUrl(url)
            val responseCode = connection.responseCode
            // Any code of 300 or more, redirects included, becomes HttpError without reading the
            // body, e.g. a 404 gives HttpError(404).
            if (responseCode >= 300) {
                connection.disconnect()
                return NewsNetworkingResult.HttpError(responseCode)
            }
            val buffer = ByteArrayOutputStream()
            NewsNetworkingKt.download(connection.getInputStream(), buffer)
            NewsNetworkingResult.Ok(ByteArrayInputStream(buffer.toByteArray()), contentType)
        } catch (e: Exception) {
            Log.error(e)
            NewsNetworkingResult.DownloadError(e)
        }
    }

    fun articleFeedArticle(articleId: NewsArticleIdentification): Single<NewsNetworkingArticleData> {
        return this.articleFeedArticle(articleId.publisherId, articleId.contentHash)
    }

    /**
     * Plain assets are searched before photo galleries, and the first entry whose localName equals
     * path wins; no match in either gives ContentError.
     */
    fun fetchArticleAsset(article: NewsArticleFeedArticle, path: String): NewsNetworkingResult {
        return try {
            // The return inside let leaves the whole function, so the gallery search runs only
            // when no asset matched.
            article.assets?.firstOrNull { it.localName == path }?.let { asset ->
                return fetchAsset(URL(asset.url), mimeType(path, mimeTypeMap))
            }
            return article.photoGalleries?.flatten()?.firstOrNull { it.localName == path }?.let { photo ->
                val url = URL(if (photo.canScale) scaledUrlProvider(photo.url) else photo.url)
                fetchAsset(url, mimeType(path, mimeTypeMap))
            } ?: NewsNetworkingResult.ContentError
        } catch (e: Exception) {
            Log.error(e)
            NewsNetworkingResult.DownloadError(e)
        }
    }

    /**
     * Deduplicates concurrent requests by the full article URL, e.g. base/p1?content_hash=abc. A
     * null hash gives base/p1 with no query, so every hashless request for that publisher shares
     * one entry.
     */
    fun articleFeedArticle(publisherId: String, contentHash: String?): Single<NewsNetworkingArticleData> {
        singleCacheLock.lock()
        try {
            val url = urlForArticle(publisherId, contentHash)
            singleCache[url]?.let {
                return it
            }

            // fetchArticle runs on the computation scheduler and its result is delivered on the UI
            // scheduler; a null result becomes an error carrying the URL.
            val single = Singles.fromClosure<NewsNetworkingArticleData> { fulfill, reject ->
                val data = this.fetchArticle(publisherId, contentHash)
                if (data != null) {
                    fulfill.invoke(data)
                } else {
                    reject.invoke(Exception("Article $publisherId/$contentHash not found at $url"))
                }
            }.doOnEvent { _, _ ->
                singleCacheLock.withLock {
                    // Dropping the entry on success or error means the next call after completion
                    // builds a new Single instead of replaying the old outcome.
                    singleCache.remove(url)
                }
            }.subscribeOn(Schedulers.computation()).observeOn(UiScheduler.scheduler)
            // Stored while still holding the lock, so a concurrent caller for the same URL
            // receives this same Single object.
            singleCache[url] = single

            return single

        } finally {
            singleCacheLock.unlock()
        }
    }

    /**
     * Entries are stamped with uptime so findCached can expire them; limitSize(100) runs after
     * every store.
     */
    private fun cache(data: NewsNetworkingArticleData, contentHash: String) {
        articleCacheLock.withLock {
            val key = ArticleCache.CacheKey(data.article.publisherId, contentHash)
            val article = ArticleCache.CachedArticle(SystemClock.uptimeMillis(), data)
            articleCache.store(key, article)
            articleCache.limitSize(100)
        }
    }

    private fun connectionFromArticle(publisherId: String, contentHash: String?): HttpURLConnection {
        return connectionFromUrl(URL(this.urlForArticle(publisherId, contentHash)))
    }

    /**
     * The cast assumes the provider returns an HttpURLConnection; connect() opens the connection
     * before responseCode is read.
     */
    private fun connectionFromUrl(url: URL): HttpURLConnection {
        return (connectionProvider.openConnection(url) as HttpURLConnection).apply {
            useCaches = true
            connect()
        }
    }

    /**
     * Reads the entire stream into memory before parsing.
     */
    private fun downloadArticle(stream: InputStream): NewsNetworkingArticleData {
        val buffer = ByteArrayOutputStream()
        NewsNetworkingKt.download(stream, buffer)
        return parseArticle(buffer.toByteArray())
    }

    /**
     * Same lookup order as fetchArticle, but failures become results instead of null. Hits from
     * the persistent cache are not copied into the in-memory cache; only network downloads with a
     * non-null hash are.
     */
    private fun fetchArticleContent(
        publisherId: String,
        contentHash: String?,
        function: (NewsNetworkingArticleData) -> NewsNetworkingResult
    ): NewsNetworkingResult {
        findCached(publisherId, contentHash)?.let {
            return function.invoke(it)
        }

        newsCache?.let { cache ->
            runBlockingWithOuterScope {
                cache.cachedArticle(publisherId, contentHash, this@NewsNetworking)
            }?.let {
                return function.invoke(it)
            }
        }

        return try {
            val connection = connectionFromArticle(publisherId, contentHash)
            val responseCode = connection.responseCode
            if (responseCode >= 300) {
                connection.disconnect()
                return NewsNetworkingResult.HttpError(responseCode)
            }
            val data = downloadArticle(connection.getInputStream())
            contentHash?.let {
                cache(data, contentHash)
            }
            function.invoke(data)
        } catch (e: Exception) {
            Log.error(e)
            NewsNetworkingResult.DownloadError(e)
        }
    }

    /**
     * A null hash never hits the memory cache. Expired entries are purged on every lookup: one
     * stored at uptime 5,000 ms is gone by a lookup at 16,000 ms.
     */
    private fun findCached(publisherId: String, iContentHash: String?): NewsNetworkingArticleData? {

        iContentHash ?: return null
        articleCacheLock.withLock {
            // Cached articles expire after ten seconds of uptime
            articleCache.removeArticlesOlderThan(10 * 1000, SystemClock.uptimeMillis())
            return articleCache.article(ArticleCache.CacheKey(publisherId, iContentHash))?.article
        }
    }

    @VisibleForTesting
    fun parseArticle(bytes: ByteArray): NewsNetworkingArticleData {
        val body = String(bytes, StandardCharsets.UTF_8)
        val transformedBody = feedTransformer?.transformArticle(body) ?: body
        val article = NewsFeedParser.singleArticleGson().fromJson(transformedBody, NewsArticleFeedArticle::class.java)
        article.rawValues = NewsNetworkingKt.parseArticleFields(transformedBody)
        // The original bytes are kept, not the transformed body.
        return NewsNetworkingArticleData(article, bytes)
    }

    private fun urlForArticle(publisherId: String, contentHash: String?): String {
        // appendEncodedPath inserts publisherId without percent-encoding, while the hash is
        // encoded as a query value.
        val builder = Uri.parse(remoteArticlesDownloadBaseURL.toString()).buildUpon()
        builder.appendEncodedPath(publisherId)
        contentHash?.let {
            builder.appendQueryParameter("content_hash", it)
        }
        return builder.build().toString()
    }

    /**
     * Returns null for an error status or any exception, which the Single built in
     * articleFeedArticle turns into an error.
     */
    fun fetchArticle(publisherId: String, contentHash: String?): NewsNetworkingArticleData? {
        findCached(publisherId, contentHash)?.let {
            return it
        }

        newsCache?.let { cache ->
            runBlockingWithOuterScope {
                cache.cachedArticle(publisherId, contentHash, this@NewsNetworking)
            }?.let {
                return it
            }
        }

        try {
            val connection = connectionFromArticle(publisherId, contentHash)
            if (connection.responseCode >= 300) {
                connection.disconnect()
                return null
            }
            return downloadArticle(connection.getInputStream()).also {
                contentHash?.let { _ ->
                    cache(it, contentHash)
                }
            }
        } catch (e: Exception) {
            Log.error(e)
        }
        return null
    }

    /**
     * The HTML string is re-encoded as UTF-8 and served as text/html; an article without HTML
     * gives ContentError.
     */
    fun fetchArticleHtml(publisherId: String, contentHash: String?): NewsNetworkingResult {
        return fetchArticleContent(publisherId, contentHash) { fetchedArticle ->
            fetchedArticle.article.contentHTMLDocument?.let {
                val inputStream: InputStream = ByteArrayInputStream(it.toByteArray(Charsets.UTF_8))
                NewsNetworkingResult.Ok(inputStream, "text/html")
            } ?: NewsNetworkingResult.ContentError
        }
    }

    /**
     * Opens connections through the Cronet engine, whose result connectionFromUrl casts to
     * HttpURLConnection.
     */
    class CronetConnectionProvider(private val cronetEngine: CronetEngine) : NewsNetworkingConnectionProvider {

        override fun openConnection(url: URL): URLConnection {
            return cronetEngine.openConnection(url)
        }
    }
}

/** The content type of a file name: Android's map, then the JDK's, else application/octet-stream. */
internal fun mimeType(path: String, mimeTypeMap: MimeTypeMap): String =
    MimeTypeMap.getFileExtensionFromUrl(path)?.takeIf { it.isNotEmpty() }
        ?.let { mimeTypeMap.getMimeTypeFromExtension(it.lowercase()) }
        ?: URLConnection.guessContentTypeFromName(path)
        ?: "application/octet-stream"

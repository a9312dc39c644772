/*
 * Downloads one news article by id and turns its UTF-8 JSON body into a NewsArticle.
 * downloadArticle builds the article URL, fetches the bytes through the UrlAsyncFactory memory,
 * then parseArticle decodes them and parses on the CPU context. parseArticleContent fills the
 * typed fields and also keeps every top-level JSON value in rawValues.
 */
package fi.selbenix.maggio.library.news.remote

import android.net.Uri
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.coroutines.UrlAsyncFactory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsFeedParser
import java.net.URL
import kotlinx.coroutines.withContext

public class NewsArticleDownloader(
    private val baseUrl: URL,
    private val urlAsyncFactory: UrlAsyncFactory,
) {
    public suspend fun downloadArticle(articleId: String): NewsArticle {
        // The id is added as one path segment of the base URL; for example, a base ending in
        // /articles with id abc gives /articles/abc.
        val articleUrl = Uri.parse(baseUrl.toString())
            .buildUpon()
            .also { it.appendPath(articleId) }
            .build()
            .toString()

        val memory = urlAsyncFactory.makeMemory(articleUrl)
        val articleData = memory.bytes
        // The publisher id is set to the requested id, whatever id the JSON itself carries.
        return parseArticle(articleData).also { article ->
            article.overriddenPublisherId = articleId
        }
    }

    private suspend fun parseArticle(articleData: ByteArray?): NewsArticle {
        if (articleData == null) {
            throw Exception("No article data downloaded")
        }

        val articleContent = String(articleData, Charsets.UTF_8)
        // Parsing runs on the CPU context, so the caller's dispatcher stays free while the JSON is
        // read.
        return withContext(CoroutineContexts.cpu) {
            parseArticleContent(articleContent)
        }
    }
}

/** One article's JSON as the remote articles URL serves it, with its values kept as rawValues. */
internal fun parseArticleContent(content: String): NewsArticle =
    NewsFeedParser.singleArticleGson().fromJson(content, NewsArticle::class.java).also {
        // The same content is parsed a second time into a plain map, so fields that NewsArticle
        // does not model are still kept.
        it.rawValues = Gson().fromJson(content, object : TypeToken<Map<String, Any?>>() {}.type)
    }

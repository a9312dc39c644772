/*
 * Turns a news feed JSON string into a NewsFeed, using a Gson instance with custom deserializers
 * for items, dates, photos, HTML content, assets and color groups. parseNewsFeed reads the JSON
 * twice. The first pass builds untyped article maps, without heavy fields, keyed by id. The second
 * pass builds the typed feed, whose items are then given indexes and publisher ids, and whose
 * articles get their raw maps attached recursively through their children. The result carries an
 * MD5 hex hash of the input JSON as contentHash.
 */
package fi.selbenix.maggio.library.news

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import fi.selbenix.common.DebugUtils
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.appconfig.ColorGroupDeserializer
import fi.selbenix.maggio.library.news.model.NewsAsset
import fi.selbenix.maggio.library.news.model.NewsPhoto
import java.security.MessageDigest
import java.util.Date
import java.util.UUID

object NewsFeedParser {
    /**
     * Serves both the whole feed and each nested value, so a NewsItem inside a list goes through
     * the list deserializer first.
     */
    private val gson: Gson =
        GsonBuilder()
            .registerTypeAdapter(
                TypeToken.getParameterized(List::class.java, NewsItem::class.java).type,
                NewsItemTypeArrayDeserializer(),
            )
            .registerTypeAdapter(NewsItem::class.java, NewsItemTypeDeserializer())
            .registerTypeAdapter(Date::class.java, DateTypeDeserializer())
            .registerTypeAdapter(NewsPhoto::class.java, NewsPhotoParser())
            .registerTypeAdapter(ByteArray::class.java, NewsArticleContentHtmlDeserializer())
            .registerTypeAdapter(
                TypeToken.getParameterized(List::class.java, NewsAsset::class.java).type,
                NewsAssetListDeserializer(),
            )
            .registerTypeAdapter(ColorGroup::class.java, ColorGroupDeserializer())
            .create()

    @JvmOverloads
    @Throws(Exception::class)
    fun parseNewsFeed(
        json: String?,
        publisherIdGenerator: () -> String = {
            UUID.randomUUID().toString()
        },
    ): NewsFeed {
        // A null input fails with a plain Exception before any parsing happens.
        if (json == null) {
          throw Exception("Null JSON")
        }
        // Get raw values of each article
        val rawArticles: List<Map<String, Any?>> =
            parseRawArticleList(json)
        // Filled from the first, untyped pass and read only by prepareArticles to attach raw
        // values by article id.
        val articleRawValues: MutableMap<String, Map<String, Any?>> = mutableMapOf()
        getRawValuesFromArticles(articleRawValues, rawArticles)

        val newsFeed = gson.fromJson(json, NewsFeed::class.java)
        newsFeed.items?.let {
            // NOTE: mutation
            addIndexesToArticles(it)

            // NOTE: mutation
            addPublisherIdToArticles(it, publisherIdGenerator)
        }
        // Indexes and publisher ids are applied to every item, but only NewsArticle items receive
        // raw values and children preparation.
        val filteredItems = newsFeed.items?.filterIsInstance<NewsArticle>() ?: emptyList()

        // An empty items list passes this check; only a feed where both items and asset are null
        // is rejected. Hard assertions throw AssertionError, otherwise the failure is logged and
        // an Exception is thrown.
        if (newsFeed.items == null && newsFeed.asset == null) {
            if (RAssert.INSTANCE.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error { "Assertion failure!" }
            DebugUtils.printStackTrace(2)
            throw Exception("Feed does not have articles or asset")
        }

        // NOTE: mutation
        prepareArticles(filteredItems, articleRawValues)

        // copy returns a new NewsFeed, so contentHash is set only on the returned instance.
        // Sixteen MD5 bytes become 32 lowercase hex characters.
        return newsFeed.copy(contentHash = toHex(md5(json)))
    }

    // NOTE: mutation
    private fun prepareArticles(
        filteredItems: List<NewsArticle>?,
        articleRawValues: Map<String, Map<String, Any?>>,
    ) {
        if (filteredItems === null) {
            return
        }
        filteredItems.forEach { article: NewsArticle ->
            // Set rawValues
            article.rawValues = articleRawValues[article.id]

            // Articles opened in an external browser drop their HTML document and external content
            // URL.
            if (article.externalBrowserUrl != null) {
                article.clearContentHTMLDocument()
                article.contentExternalUrl = null
            }

            // add children values as well
            val childrenRawValues = articleRawValues[article.id]?.get("children")
            // A missing or non-list children value gives an empty map, so any typed children get
            // null rawValues.
            val childArticlesRawValues =
                if (childrenRawValues is List<*>) {
                    @Suppress("UNCHECKED_CAST")
                    childrenRawValues as List<Map<String, Any?>>
                } else {
                    emptyList()
                }
            val newMap: MutableMap<String, Map<String, Any?>> =
                mutableMapOf()
            getRawValuesFromArticles(newMap, childArticlesRawValues)

            // Prepare children
            prepareArticles(article.children, newMap)
        }
    }

    // NOTE: mutation
    private fun getRawValuesFromArticles(
        articleRawValues: MutableMap<String, Map<String, Any?>>,
        rawArticles: List<Map<String, Any?>>,
    ) {
        if (rawArticles.isEmpty()) {
            return
        }
        // Maps without a String id are dropped from both ids and values, which keeps the two lists
        // aligned for zip. For example, [{id:"a"}, {title}, {id:"b"}] maps a to the first entry
        // and b to the third. On a duplicate id, the later map wins.
        val ids = rawArticles.mapNotNull { it["id"] as? String }
        val values = rawArticles.filter { it["id"] in ids }
        val updates = ids.zip(values)
        articleRawValues.putAll(updates)
    }

    /**
     * Returns an MD5 hash of a string.
     */
    private fun md5(input: String): ByteArray {
        val md = MessageDigest.getInstance("MD5")
        return md.digest(input.toByteArray())
    }

    /**
     * Parse list of articles.
     */
    private fun parseRawArticleList(json: String): List<MutableMap<String, Any?>> {
        // Uses a plain Gson with no custom adapters, so articles stay generic maps.
        val gson = Gson()

        // mutable list of mutable raw articles data
        val mapType = object : TypeToken<ArticlesDocument>() {}.type

        val document: ArticlesDocument = gson.fromJson(json, mapType)
        // A document without an articles key yields an empty list.
        val articles = document.articles ?: emptyList()

        // remove heavy fields from the raw data
        removeHeavyFieldsFromArticles(articles)
        return articles
    }

    /**
     * Edits the maps in place, so the raw values stored later never contain these keys. It
     * recurses into children that are lists.
     */
    private fun removeHeavyFieldsFromArticles(articles: List<MutableMap<String, Any?>>?) {
        if (articles == null) return
        articles.onEach {
            it.remove("content_html_document")
            it.remove("photos")
            it.remove("assets")

            // remove also content of article's children
            @Suppress("UNCHECKED_CAST")
            removeHeavyFieldsFromArticles(it["children"] as? List<MutableMap<String, Any?>>)
        }
    }

    private fun toHex(bytes: ByteArray): String =
        bytes.joinToString("") { "%02x".format(it) }

    /**
     * The hash is computed over an empty input, so it matches parseNewsFeed's scheme.
     */
    fun emptyFeed(url: String = ""): NewsFeed {
        return NewsFeed(
            url = url,
            contentHash = toHex(md5("")),
            items = emptyList(),
        )
    }

    /**
     * Has no adapters for NewsItem lists, NewsItem or ColorGroup, unlike the feed parser's Gson.
     */
    fun singleArticleGson(): Gson =
        GsonBuilder()
            .registerTypeAdapter(Date::class.java, DateTypeDeserializer())
            .registerTypeAdapter(NewsPhoto::class.java, NewsPhotoParser())
            .registerTypeAdapter(ByteArray::class.java, NewsArticleContentHtmlDeserializer())
            .registerTypeAdapter(
                TypeToken.getParameterized(List::class.java, NewsAsset::class.java).type,
                NewsAssetListDeserializer(),
            )
            .create()
}

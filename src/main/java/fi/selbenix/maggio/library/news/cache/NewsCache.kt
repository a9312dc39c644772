/*
 * Stores news articles and their image or media assets in a NewsCacheDatabase and records which
 * articles are kept offline for which section URL. Each public suspend method that touches the
 * database runs that work through withOuterScopeContext with one shared context, which by default
 * wraps a single-thread executor. Articles are keyed by publisher id and content hash, with a null
 * hash bound as an empty string throughout. Assets are stored by full URL and by URL without
 * query, and a mapping row ties each asset to an article. The cleanup methods fill temporary
 * tables with the ids or URLs still wanted, run SQL against them and drop them, all inside one
 * transaction.
 */
package fi.selbenix.maggio.library.news.cache

import android.annotation.SuppressLint
import fi.selbenix.common.IntSize
import fi.selbenix.common.coroutines.withOuterScopeContext
import fi.selbenix.common.extensions.stringWithoutQuery
import fi.selbenix.maggio.library.news.NewsArticleIdentification
import fi.selbenix.maggio.library.news.NewsNetworking
import fi.selbenix.maggio.library.news.NewsNetworkingArticleData
import java.net.URL
import java.util.Date
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * The "Range" suppression covers passing getColumnIndex results, which may be -1, straight into
 * the cursor getters; the readers below catch the resulting failures instead.
 */
@SuppressLint("Range")
class NewsCache internal constructor(
    internal val database: NewsCacheDatabase = NewsCacheDatabase(NewsCacheDatabase.Location.Memory),
    private val context: CoroutineContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher(),
    private val clock: () -> Date = { Date() }
) {

    // A cached article's raw bytes, which cachedArticle hands to NewsNetworking for parsing.
    data class CachedArticle(
        val id: NewsArticleIdentification,
        val data: ByteArray
    ) {
        /**
         * Overridden because a data class would compare ByteArray by reference; here two articles
         * are equal when ids match and the bytes match element by element.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as CachedArticle

            if (id != other.id) return false
            if (!data.contentEquals(other.data)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + data.contentHashCode()
            return result
        }
    }

    // An asset's bytes with its content type; size is non-null only when both width and height
    // were stored.
    data class CachedAsset(
        val data: ByteArray,
        val contentType: String,
        val size: IntSize?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as CachedAsset

            if (!data.contentEquals(other.data)) return false
            if (contentType != other.contentType) return false
            if (size != other.size) return false

            return true
        }

        override fun hashCode(): Int {
            var result = data.contentHashCode()
            result = 31 * result + contentType.hashCode()
            result = 31 * result + (size?.hashCode() ?: 0)
            return result
        }
    }

    // Looks up the exact article version. A null content hash becomes "" so it matches rows
    // written by keepArticleForOffline and saveAsset.
    suspend fun readArticle(id: NewsArticleIdentification): CachedArticle? = withOuterScopeContext(context) {
        database.cursor(
                SqlStatements.articleReadSql,
                arrayOf(id.publisherId, id.contentHash ?: ""),
                { cursor ->
                    val data = try {
                        // A missing column or unreadable blob is turned into null, so the lambda
                        // yields no article rather than throwing.
                        cursor.getBlob(cursor.getColumnIndex("article_feed_article"))
                    } catch (e: Throwable) {
                        null
                    }

                    if (data == null) null else CachedArticle(
                        id = id,
                        data = data
                    )
                }
        )
    }

    // Reads the latest cached version of the article with the given publisher id.
    private suspend fun readArticle(publisherId: String): CachedArticle? {
        // Runs on the caller's context, not through withOuterScopeContext, and is only reached
        // from cachedArticle.
        val statement = database.statement(SqlStatements.articleLatestVersionContentHashReadSql)
        statement.bindString(1, publisherId)

        // simpleQueryForString throws when the query returns no row, so "no stored version"
        // becomes null and the method returns early.
        val contentHash = try {
            statement.simpleQueryForString()
        } catch (e: Throwable) {
            null
        } ?: return null

        val id = NewsArticleIdentification(publisherId, contentHash)

        return readArticle(id)
    }

    // Both inserts run in one transaction, so an asset is never left without its article mapping
    // or the reverse.
    suspend fun saveAsset(articleId: NewsArticleIdentification, assetUrl: URL, contentType: String, imageSize: IntSize?, data: ByteArray) =
        withOuterScopeContext(context) {
            database.transaction {
                val url = assetUrl.toString()
                // The query-less form lets largestAssetIgnoringQueryParameters find the same image
                // requested with different query parameters.
                val urlWithoutQuery = assetUrl.stringWithoutQuery()

                val assetStatement = database.statement(SqlStatements.assetInsertSql)
                assetStatement.bindString(1, url)
                assetStatement.bindString(2, urlWithoutQuery)
                assetStatement.bindString(3, contentType)
                // With no size, width and height are both stored as NULL, which the readers turn
                // back into a null size.
                if (imageSize != null) {
                    assetStatement.bindLong(4, imageSize.width.toLong())
                    assetStatement.bindLong(5, imageSize.height.toLong())
                } else {
                    assetStatement.bindNull(4)
                    assetStatement.bindNull(5)
                }
                assetStatement.bindBlob(6, data)
                assetStatement.execute()

                // Links the asset URL to the article id, with a null content hash bound as "" as
                // elsewhere.
                val mappingStatement = database.statement(SqlStatements.assetMappingInsertSql)
                mappingStatement.bindString(1, articleId.publisherId)
                mappingStatement.bindString(2, articleId.contentHash ?: "")
                mappingStatement.bindString(3, url)
                mappingStatement.execute()
            }
        }

    // Exact-URL lookup. Any failure, including the !! checks on null data or content type, is
    // caught and reported as no asset.
    suspend fun asset(url: URL): CachedAsset? = withOuterScopeContext(context) {
        try {
            database.cursor(
                    SqlStatements.assetReadSql,
                    arrayOf(url.toString()),
                    { cursor ->
                        val data = cursor.getBlob(cursor.getColumnIndex("data"))

                        val contentType = cursor.getString(cursor.getColumnIndex("content_type"))

                        // Width and height are read separately; for example width 640 with height
                        // NULL gives a null size.
                        val width = try {
                            cursor.getColumnIndex("width").let { if (cursor.isNull(it)) null else cursor.getInt(it) }
                        } catch (e: Throwable) {
                            null
                        }
                        val height = try {
                            cursor.getColumnIndex("height").let { if (cursor.isNull(it)) null else cursor.getInt(it) }
                        } catch (e: Throwable) {
                            null
                        }

                        CachedAsset(
                                data = data!!,
                                contentType = contentType!!,
                                size = if (width != null && height != null) IntSize(width, height) else null
                        )
                    }
            )
        } catch (e: Throwable) {
            null
        }
    }

    // Matches on the URL without query. Unlike asset, exceptions propagate; cachedAsset catches
    // them.
    suspend fun largestAssetIgnoringQueryParameters(url: URL): CachedAsset? = withOuterScopeContext(context) {
        database.cursor(
                SqlStatements.assetReadLargestSql,
                arrayOf(url.stringWithoutQuery()),
                { cursor ->
                    val data = cursor.getBlob(cursor.getColumnIndex("data"))

                    val contentType = cursor.getString(cursor.getColumnIndex("content_type"))

                    val width = try {
                        cursor.getColumnIndex("width").let { if (cursor.isNull(it)) null else cursor.getInt(it) }
                    } catch (e: Throwable) {
                        null
                    }
                    val height = try {
                        cursor.getColumnIndex("height").let { if (cursor.isNull(it)) null else cursor.getInt(it) }
                    } catch (e: Throwable) {
                        null
                    }

                    CachedAsset(
                            data = data!!,
                            contentType = contentType!!,
                            size = if (width != null && height != null) IntSize(width, height) else null
                    )
                }
        )
    }

    // Writes the article bytes with the current time in seconds, then records the section URL in
    // the offline table.
    suspend fun keepArticleForOffline(id: NewsArticleIdentification, sectionUrl: URL, article: ByteArray) = withOuterScopeContext(context) {
        val statement = database.statement(SqlStatements.articleSaveSql)
        statement.bindString(1, id.publisherId)
        statement.bindString(2, id.contentHash ?: "")
        statement.bindLong(3, nowSeconds)
        statement.bindBlob(4, article)
        statement.execute()

        addOfflineRow(id, sectionUrl)
    }

    // For an article already stored: adds the offline row and refreshes its save time without
    // rewriting the bytes.
    suspend fun markArticleForOffline(id: NewsArticleIdentification, sectionUrl: URL) = withOuterScopeContext(context) {
        addOfflineRow(id, sectionUrl)

        val statement = database.statement(SqlStatements.articleUpdateSaveTimeSql)
        statement.bindLong(1, nowSeconds)
        statement.bindString(2, id.publisherId)
        statement.bindString(3, id.contentHash ?: "")
        statement.execute()
    }

    // The given ids go into a temporary table that the unmark SQL reads together with the section
    // URL. An empty collection leaves that table empty. The table is dropped inside the same
    // transaction.
    suspend fun unmarkOffline(sectionUrl: URL, articlesNotIn: Collection<NewsArticleIdentification>) = withOuterScopeContext(context) {
        database.transaction { db ->
            db.execSQL(SqlStatements.sectionFeedIdsTableDefinition)

            val insert = database.statement(SqlStatements.sectionFeedIdsInsertSql)
            for (row in articlesNotIn) {
                // The statement is reused, so the previous row's bindings are cleared before
                // binding the next id.
                insert.clearBindings()
                insert.bindString(1, row.publisherId)
                insert.bindString(2, row.contentHash ?: "")
                insert.execute()
            }

            val unmark = database.statement(SqlStatements.articleUnmarkOfflineSql)
            unmark.bindString(1, sectionUrl.toString())
            unmark.execute()

            db.execSQL(SqlStatements.sectionFeedIdsTableDropSql)
        }
    }

    // The article deletion receives the current time in seconds. Asset cleanup runs after it in
    // the same transaction, so it sees the rows just removed.
    suspend fun deleteOrphanedArticles() = withOuterScopeContext(context) {
        database.transaction { db ->
            val statement = database.statement(SqlStatements.articleDeleteOrphanedSql)
            statement.bindLong(1, nowSeconds)
            statement.execute()

            db.execSQL(SqlStatements.deleteOrphanedAssetsSql)
        }
    }

    // Same temporary-table pattern as unmarkOffline, but filled with the feed URLs that are still
    // known before the filter SQL runs.
    suspend fun deleteUnknownSectionReferences(newsFeedUrls: Collection<URL>) = withOuterScopeContext(context) {
        database.transaction { db ->
            db.execSQL(SqlStatements.sectionFeedUrlTableDefinition)

            val insert = database.statement(SqlStatements.sectionFeedUrlsInsertSql)
            for (feedUrl in newsFeedUrls) {
                insert.clearBindings()
                insert.bindString(1, feedUrl.toString())
                insert.execute()
            }

            db.execSQL(SqlStatements.sectionFeedUrlFilterSql)
            db.execSQL(SqlStatements.sectionFeedUrlsTableDrop)
        }
    }

    // The mapping and offline tables, whose rows carry article ids and asset URLs, are emptied
    // before the asset and article tables, all in one transaction.
    suspend fun deleteAll() = withOuterScopeContext(context) {
        database.transaction { db ->
            db.execSQL("DELETE FROM article_to_asset")
            db.execSQL("DELETE FROM article_offline")
            db.execSQL("DELETE FROM asset")
            db.execSQL("DELETE FROM article")
        }
    }

    // Runs on the shared context like the other database work.
    suspend fun vacuum() = withOuterScopeContext(context) { database.vacuum() }

    // Milliseconds from the clock are truncated to whole seconds, e.g. 12_345_678 ms gives 12_345.
    // The clock can be replaced through the constructor.
    internal val nowSeconds: Long
        get() = clock().time / 1000

    // Has no context switch of its own; it relies on its callers already running inside
    // withOuterScopeContext.
    private fun addOfflineRow(articleId: NewsArticleIdentification, url: URL) {
        val statement = database.statement(SqlStatements.articleOfflineInsertSql)
        statement.bindString(1, articleId.publisherId)
        statement.bindString(2, articleId.contentHash ?: "")
        statement.bindString(3, url.toString())
        statement.execute()
    }

    // A null or empty hash returns false without querying, so only a concrete version can count as
    // present.
    suspend fun containsArticle(id: NewsArticleIdentification): Boolean = withOuterScopeContext(context) {
        !id.contentHash.isNullOrEmpty() && database.queryForExistence(SqlStatements.articleVersionExistsSql, id.publisherId, id.contentHash)
    }

    /**
     * The stored article as NewsNetworking reads it; without a content hash, the latest stored
     * version of the publisher id.
     */
    suspend fun cachedArticle(publisherId: String, contentHash: String?, networking: NewsNetworking): NewsNetworkingArticleData? {
        // Without a hash, falls back to the latest stored version for the publisher id.
        val cached = if (contentHash == null) {
            readArticle(publisherId)
        } else {
            readArticle(NewsArticleIdentification(publisherId, contentHash))
        }
        // Returns null when nothing is cached; otherwise the stored bytes are parsed by the
        // supplied NewsNetworking.
        return cached?.let { networking.parseArticle(it.data) }
    }

    /** The stored asset of the URL, else the largest stored version of it with another query. */
    suspend fun cachedAsset(url: URL): CachedAsset? =
        asset(url) ?: try {
            // asset already swallows its own errors, so only failures of the query-less fallback
            // are caught here.
            largestAssetIgnoringQueryParameters(url)
        } catch (e: Exception) {
            null
        }

    // Read straight from the database, outside the shared context.
    val fileSize: Long?
        get() = database.fileSize

    // Delegates to the database, and unlike the other database methods it does not run on the
    // shared context.
    fun create() {
        database.create()
    }
}

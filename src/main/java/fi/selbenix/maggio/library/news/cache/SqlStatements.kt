package fi.selbenix.maggio.library.news.cache

/**
 * The SQL of the news offline cache (NewsCache, NewsCacheDatabase). Articles are keyed by
 * publisher id and content hash ("" for none); article_offline says which section feeds keep an
 * article; article_to_asset links articles to the assets (images, files) stored with them. Every
 * value is bound as a parameter.
 */
internal object SqlStatements {
    const val enableForeignKeys = "PRAGMA foreign_keys = ON"

    const val articleTableDefinition =
        "CREATE TABLE IF NOT EXISTS article (" +
            "publisher_id TEXT NOT NULL, " +
            "content_hash TEXT NOT NULL, " +
            "save_time INTEGER NOT NULL, " +
            "article_feed_article BLOB NOT NULL, " +
            "PRIMARY KEY (publisher_id, content_hash))"

    const val articleOfflineTableDefinition =
        "CREATE TABLE IF NOT EXISTS article_offline (" +
            "publisher_id TEXT NOT NULL, " +
            "content_hash TEXT NOT NULL, " +
            "section_url TEXT NOT NULL, " +
            "PRIMARY KEY (publisher_id, content_hash, section_url))"

    const val articleOfflineArticleIdIndexDefinition =
        "CREATE INDEX IF NOT EXISTS article_offline_article_id ON article_offline (publisher_id, content_hash)"

    const val assetTableDefinition =
        "CREATE TABLE IF NOT EXISTS asset (" +
            "url TEXT NOT NULL PRIMARY KEY, " +
            "url_without_query TEXT NOT NULL, " +
            "content_type TEXT NOT NULL, " +
            "width INTEGER, " +
            "height INTEGER, " +
            "data BLOB NOT NULL)"

    const val articleToAssetTableDefinition =
        "CREATE TABLE IF NOT EXISTS article_to_asset (" +
            "publisher_id TEXT NOT NULL, " +
            "content_hash TEXT NOT NULL, " +
            "asset_url TEXT NOT NULL, " +
            "PRIMARY KEY (publisher_id, content_hash, asset_url), " +
            "FOREIGN KEY (publisher_id, content_hash) REFERENCES article (publisher_id, content_hash) ON DELETE CASCADE)"

    const val articleToAssetUrlIndexDefinition =
        "CREATE INDEX IF NOT EXISTS article_to_asset_url ON article_to_asset (asset_url)"

    const val articleToAssetArticleIdIndexDefinition =
        "CREATE INDEX IF NOT EXISTS article_to_asset_article_id ON article_to_asset (publisher_id, content_hash)"

    const val articleReadSql =
        "SELECT article_feed_article FROM article WHERE publisher_id = ? AND content_hash = ?"

    const val articleLatestVersionContentHashReadSql =
        "SELECT content_hash FROM article WHERE publisher_id = ? ORDER BY save_time DESC LIMIT 1"

    const val articleVersionExistsSql =
        "SELECT 1 FROM article WHERE publisher_id = ? AND content_hash = ? LIMIT 1"

    const val articleSaveSql =
        "INSERT OR REPLACE INTO article (publisher_id, content_hash, save_time, article_feed_article) VALUES (?, ?, ?, ?)"

    const val articleUpdateSaveTimeSql =
        "UPDATE article SET save_time = ? WHERE publisher_id = ? AND content_hash = ?"

    const val articleOfflineInsertSql =
        "INSERT OR IGNORE INTO article_offline (publisher_id, content_hash, section_url) VALUES (?, ?, ?)"

    // Articles that no section keeps any more, saved at or before the given time.
    const val articleDeleteOrphanedSql =
        "DELETE FROM article WHERE save_time <= ? AND NOT EXISTS (SELECT 1 FROM article_offline o " +
            "WHERE o.publisher_id = article.publisher_id AND o.content_hash = article.content_hash)"

    // Assets that no stored article links to (links go with their article).
    const val deleteOrphanedAssetsSql =
        "DELETE FROM asset WHERE NOT EXISTS (SELECT 1 FROM article_to_asset m WHERE m.asset_url = asset.url)"

    const val assetInsertSql =
        "INSERT OR REPLACE INTO asset (url, url_without_query, content_type, width, height, data) VALUES (?, ?, ?, ?, ?, ?)"

    const val assetMappingInsertSql =
        "INSERT OR IGNORE INTO article_to_asset (publisher_id, content_hash, asset_url) VALUES (?, ?, ?)"

    const val assetReadSql =
        "SELECT data, content_type, width, height FROM asset WHERE url = ?"

    // The stored version with the most pixels of an image whose URL differs only by its query.
    const val assetReadLargestSql =
        "SELECT data, content_type, width, height FROM asset WHERE url_without_query = ? " +
            "ORDER BY IFNULL(width, 0) * IFNULL(height, 0) DESC LIMIT 1"

    // The ids a section feed still holds, staged while its other articles are unmarked.
    const val sectionFeedIdsTableDefinition =
        "CREATE TEMP TABLE IF NOT EXISTS section_feed_ids (publisher_id TEXT NOT NULL, content_hash TEXT NOT NULL)"

    const val sectionFeedIdsInsertSql =
        "INSERT INTO section_feed_ids (publisher_id, content_hash) VALUES (?, ?)"

    const val articleUnmarkOfflineSql =
        "DELETE FROM article_offline WHERE section_url = ? AND NOT EXISTS (SELECT 1 FROM section_feed_ids s " +
            "WHERE s.publisher_id = article_offline.publisher_id AND s.content_hash = article_offline.content_hash)"

    const val sectionFeedIdsTableDropSql = "DROP TABLE IF EXISTS section_feed_ids"

    // The section feeds the app still has, staged while the others' offline marks are deleted.
    const val sectionFeedUrlTableDefinition =
        "CREATE TEMP TABLE IF NOT EXISTS section_feed_urls (url TEXT NOT NULL)"

    const val sectionFeedUrlsInsertSql = "INSERT INTO section_feed_urls (url) VALUES (?)"

    const val sectionFeedUrlFilterSql =
        "DELETE FROM article_offline WHERE section_url NOT IN (SELECT url FROM section_feed_urls)"

    const val sectionFeedUrlsTableDrop = "DROP TABLE IF EXISTS section_feed_urls"
}

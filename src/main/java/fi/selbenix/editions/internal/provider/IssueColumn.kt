package fi.selbenix.editions.internal.provider

import fi.selbenix.richiesqlite3.database.sqlite.SQLiteDatabase

/**
 * The columns of a catalog's issues table, in the order the queries select them: index is the
 * column's position in a row, dbName its name in the (outer) result, innerQueryName how the
 * per-organization select names it.
 */
internal enum class IssueColumn(val dbName: String) {
    UUID("uuid"),
    PUBLISHED_AT("published_at"),
    NAME("name"),
    ISSUE_DESCRIPTION("issue_description"),
    PRODUCT_NAME("product_name"),
    ORGANIZATION_TAG("org_tag"),
    PRODUCT_TAG("product_tag"),
    IS_AVAILABLE_FREE("is_available_free"),
    MASTER_COVER_JSON("master_cover_json"),
    METADATA_VERSION("metadata_version"),
    PACKAGE_VERSION("package_version");

    val index: Int get() = ordinal
    val innerQueryName: String get() = "issues.$dbName AS $dbName"

    companion object {
        val orderedCases: List<IssueColumn> get() = entries
    }
}

/** The columns of the optional issues_ext table; they follow the IssueColumn ones in a row. */
internal enum class IssueExtColumn(val dbName: String) {
    FEATURED_UNTIL("featured_until");

    val index: Int get() = ordinal
    val innerQueryName: String get() = "issues_ext.$dbName AS $dbName"

    companion object {
        val orderedCases: List<IssueExtColumn> get() = entries
    }
}

/** Whether every attached organization catalog has an issues_ext table (the queries join all or none). */
internal fun checkIssuesExtTableExists(db: SQLiteDatabase, organizations: List<String>): Boolean =
    organizations.isNotEmpty() && organizations.all { organization ->
        db.rawQuery(
            "SELECT name FROM '${organization.replace("'", "''")}'.sqlite_master WHERE type = 'table' AND name = ?",
            arrayOf("issues_ext")
        ).use { it.moveToNext() }
    }

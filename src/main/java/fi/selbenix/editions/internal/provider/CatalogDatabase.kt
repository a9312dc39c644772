/*
 * Answers catalog queries for several organizations through one in-memory SQLite connection, with
 * each organization's file attached under its tag as the schema alias. open() must run on the main
 * thread before any query. Before that, and after close(), each query returns an empty map, an
 * empty list, null or an EmptyPaginator. Every SELECT runs over a UNION of the per-organization
 * issues tables. It joins issues_ext columns only if open() found that table. Edition lists are
 * served by PaginatorImpl instances that share the injected Mutex, and close() invalidates each of
 * them before closing the connection.
 */
package fi.selbenix.editions.internal.provider

import android.database.Cursor
import android.database.sqlite.SQLiteDatabaseCorruptException

import fi.selbenix.common.Assertions
import fi.selbenix.common.Log
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionsProduct
import fi.selbenix.editions.Paginator
import fi.selbenix.richiesqlite3.database.sqlite.SQLiteDatabase

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import kotlinx.coroutines.sync.Mutex

/**
 * Each entry in organizations is both the attach alias and the file name, so tag "abc" maps to
 * databasePath/abc.sqlite3.
 */
internal class CatalogDatabase(
    private val organizations: List<String>,
    private val databasePath: String,
    private val mutex: Mutex
) {

    /**
     * open() sets this, and it controls both the extra columns and the LEFT JOIN. Queries and
     * readers built before open() see false.
     */
    private var issuesExtTableExists: Boolean = false

    /**
     * Non-null only between open() and close(), and each query method checks it first.
     */
    private var database: SQLiteDatabase? = null
    /**
     * Holds every paginator handed out while open, so close() can invalidate them before the
     * connection goes away.
     */
    private val paginators = ArrayList<PaginatorImpl>()
    /**
     * The fixed GMT zone and Locale.ROOT make the formatted bounds the same on every device, so
     * they compare consistently under SQLite's datetime(). XXX gives the ISO 8601 zone ("Z",
     * "+02:00") on both ICU and the JDK. Each use gets its own format, as editions() runs on the
     * main thread while edition() and the paginators read on workers.
     */
    private val dateFormat get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }
    private val databases: Map<String, OrganizationCatalogDatabase>

    init {
        this.databases = this.organizations.associateWith {
            OrganizationCatalogDatabase(it, File(databasePath, "$it.sqlite3"))
        }
    }

    /**
     * Every UNION branch uses the same column list in the same order, which UNION requires. The
     * tag is quoted in single quotes as the schema name.
     */
    private fun allIssuesInOrgQuery(organizationTag: String): String {
        var queryStr = """
            SELECT ${getColumnsForInnerQuery()}
            FROM '$organizationTag'.issues            
            """.trimIndent()

        // LEFT JOIN keeps issues that have no issues_ext row, with the ext columns left null.
        if (issuesExtTableExists) {
            queryStr += """
            LEFT JOIN '$organizationTag'.issues_ext ON '$organizationTag'.issues.uuid = '$organizationTag'.issues_ext.uuid
            """.trimIndent()
        }

        return queryStr
    }

    private fun allIssuesQuery(): String {
        // UNION rather than UNION ALL, so rows identical in every column appear once. Two orgs a
        // and b give "SELECT … FROM 'a'.issues UNION SELECT … FROM 'b'.issues".
        return organizations.joinToString(" UNION ") {
            allIssuesInOrgQuery(organizationTag = it)
        }
    }

    private fun getColumnsForInnerQuery(): String {
        val columns = IssueColumn.orderedCases.map { it.innerQueryName }.toMutableList()
        if (issuesExtTableExists) {
            columns.addAll(IssueExtColumn.orderedCases.map { it.innerQueryName })
        }
        return columns.joinToString(",")
    }

    /**
     * Outer queries select these names from the UNION subquery, so they must match the names the
     * inner column list produces.
     */
    private fun getColumnsForQuery(): String {
        val columns = IssueColumn.orderedCases.map { it.dbName }.toMutableList()
        if (issuesExtTableExists) {
            columns.addAll(IssueExtColumn.orderedCases.map { it.dbName })
        }
        return columns.joinToString(",")
    }

    /**
     * DISTINCT works within one organization, and products() removes duplicates across
     * organizations with UNION.
     */
    private fun productsQuery(organizationTag: String): String {
        return "SELECT DISTINCT product_tag, product_name, org_tag FROM '$organizationTag'.issues"
    }

    fun allEditions(pageSize: Int = 0): Paginator {
        Assertions.assertMainThread()
        // The lambda returns EmptyPaginator from allEditions before requireNotNull could throw, so
        // a closed database yields an empty paginator.
        val db = requireNotNull(database) { return EmptyPaginator() }
        // Without a subquery, ORDER BY sorts the whole UNION result.
        val query = "${allIssuesQuery()} ORDER BY published_at DESC"

        return PaginatorImpl(
            pageSize = pageSize,
            query = query,
            db = db,
            mutex = mutex,
            readItem = EditionDatabaseReader(
                dateFormat = dateFormat,
                issuesExtTableExists = issuesExtTableExists
            )::readEdition
        ).also { paginator ->
            paginators += paginator
        }
    }

    fun close() {
        Assertions.assertMainThread()

        // Paginators are invalidated first so none keeps reading through the connection closed
        // below.
        paginators.forEach { it.invalidate() }
        paginators.clear()
        RichieErrorReporting.addBreadcrumb("Closing database with org(s): ${organizations.joinToString(", ")} (${Integer.toHexString(hashCode())})")

        database?.let {
            it.close()
            database = null
        }
    }

    fun edition(id: UUID): Edition? {
        Assertions.assertNotMainThread()
        val db = database ?: return null

        val columns = getColumnsForQuery()
        val inner = allIssuesQuery()
        // The uuid is matched as a plain string literal, so only rows whose stored uuid is the
        // lowercase form match.
        val id = id.toString().lowercase(Locale.ROOT)
        val query = "SELECT $columns FROM ($inner) WHERE uuid = '$id'"
        var issueCursor: Cursor? = null

        return try {
            issueCursor = db.rawQuery(query, null)
            var edition: Edition? = null
            // Only the first row is read. A parse failure is logged and gives null, and finally
            // closes the cursor on every path.
            if (issueCursor.moveToNext()) {
                try {
                    edition = EditionDatabaseReader(dateFormat = dateFormat, issuesExtTableExists = issuesExtTableExists).readEdition(cursor = issueCursor)
                } catch (ex: Exception) {
                    Log.error("Error parsing Edition: ${ex.localizedMessage}")
                }
            }
            edition
        } catch (ex: Exception) {
            Log.error("Error getting Edition: ${ex.localizedMessage}")
            null
        } finally {
            issueCursor?.close()
        }
    }

    fun editionCounts(products: List<String>?): Map<String, Map<String, Int>> {
        Assertions.assertNotMainThread()
        val db = database ?: return emptyMap()
        // Each product is "org/product". Split on "/", "news/daily" gives org news and product
        // daily. A tag with no slash, such as "daily", uses "daily" for both, matching the tags
        // that products() builds when the two are equal. With null, there is no WHERE and every
        // issue is counted.
        val whereClause = products?.let {
            val productTags = it.map { product -> product.split("/").last() }
            val orgTags = it.map { product -> product.split("/").first() }

            // Single quotes are doubled to keep the tags inside their SQL string literals
            val conditions = productTags.zip(orgTags).map { (productTag, orgTag) ->
                "(${IssueColumn.PRODUCT_TAG.dbName} = '${productTag.replace("'", "''")}' AND ${IssueColumn.ORGANIZATION_TAG.dbName} = '${orgTag.replace("'", "''")}')"
            }

            "WHERE ${conditions.joinToString(" OR ")}"
        } ?: ""

        val publishedAtDb = IssueColumn.PUBLISHED_AT.dbName
        val inner = allIssuesQuery()

        // strftime returns zero-padded text, so March is "03". The map keys are therefore strings
        // such as "03", not numbers.
        val query = """
            SELECT 
                strftime('%Y', $publishedAtDb) AS year,
                strftime('%m', $publishedAtDb) AS month,
                COUNT(*) AS count
            FROM ($inner)
            $whereClause
            GROUP BY year, month
            ORDER BY year, month;
        """.trimIndent()

        return try {
            db.rawQuery(query, null).use { countCursor ->
                val result = mutableMapOf<String, MutableMap<String, Int>>()

                while (countCursor.moveToNext()) {
                    val year = countCursor.getString(0)
                    val month = countCursor.getString(1)
                    val count = countCursor.getInt(2)

                    // strftime gives null when published_at cannot be parsed. Then !! throws, the
                    // catch below runs, and the whole result becomes an empty map.
                    result.getOrPut(year!!) { mutableMapOf() }[month!!] = count
                }

                result
            }
        } catch (e: Throwable) {
            Log.warn(e)
            return emptyMap()
        }
    }

    /**
     * A null pageSize becomes 0, the same default allEditions uses.
     */
    fun editions(products: List<String>?, from: Date?, until: Date?, pageSize: Int?): Paginator {
        Assertions.assertMainThread()
        val db = requireNotNull(database) { return EmptyPaginator() }

        var query = allIssuesQuery()
        val predicates = mutableListOf<String>()
        products?.let {
            val productTags = it.map { product -> product.split("/").last() }
            val orgTags = it.map { product -> product.split("/").first() }

            // Single quotes are doubled to keep the tags inside their SQL string literals
            val conditions = productTags.zip(orgTags).map { (productTag, orgTag) ->
                "(product_tag = '${productTag.replace("'", "''")}' AND org_tag = '${orgTag.replace("'", "''")}')"
            }
            predicates.add("(${conditions.joinToString(" OR ")})")
        }

        from?.let {
            // Both bounds pass through datetime() so the stored text and the formatted value
            // compare as times. from is inclusive.
            val string = dateFormat.format(it)
            predicates.add("datetime(published_at) >= datetime('$string')")
        }

        until?.let {
            val string = dateFormat.format(it)
            // until is exclusive, so consecutive ranges never count an edition twice.
            predicates.add("datetime(published_at) < datetime('$string')")
        }

        // The UNION is wrapped in a subquery only when there are filters. Otherwise ORDER BY
        // applies to it directly, as in allEditions.
        if (predicates.isNotEmpty()) {
            val where = " WHERE ${predicates.joinToString(" AND ")}"

            query = "SELECT ${getColumnsForQuery()} FROM ($query) $where"
        }

        query += " ORDER BY published_at DESC"

        return PaginatorImpl(
            pageSize = pageSize ?: 0,
            query = query,
            db = db,
            mutex = mutex,
            readItem = EditionDatabaseReader(
                dateFormat = dateFormat,
                issuesExtTableExists = issuesExtTableExists
            )::readEdition
        ).also { paginators += it }
    }

    /**
     * Lookup by tag needs no open connection, and it returns null for tags not given to the
     * constructor.
     */
    fun getOrganizationDB(organization: String): OrganizationCatalogDatabase? {
        Assertions.assertNotMainThread()
        return databases[organization]
    }

    fun open() {
        Assertions.assertMainThread()
        // Calling open() again while open does nothing, so it never attaches twice.
        if (database != null) return
        RichieErrorReporting.addBreadcrumb("Opening database with org(s): ${organizations.joinToString(", ")} (${Integer.toHexString(hashCode())})")
        // The main database is empty and in memory. All catalog data comes from the attached
        // files.
        val database = SQLiteDatabase.openOrCreateDatabase(":memory:", null)

        for ((alias, organizationDatabase) in databases) {
            try {
                database.execSQL("ATTACH DATABASE '${organizationDatabase.path}' AS '$alias';")
            } catch (e: SQLiteDatabaseCorruptException) {
                RichieErrorReporting.addBreadcrumb("Database ${organizationDatabase.path} is corrupt")
                Log.warn { "Deleting databases" }
                databases.forEach { (_, db) -> db.file.delete() }
                throw IllegalStateException("Database corrupt and deleted")
            } catch (e: Exception) {
                // Other attach failures are only recorded, and the loop goes on. That
                // organization's schema stays missing, and queries naming it fail.
                RichieErrorReporting.addBreadcrumb("Attaching database ${organizationDatabase.path} failed with exception: ${e.javaClass.name} '${e.message}' (${Integer.toHexString(hashCode())})")
            }
        }

        database.execSQL("PRAGMA foreign_keys = ON")
        this.database = database

        // This runs after all attaches, so the check sees every attached organization.
        this.issuesExtTableExists = checkIssuesExtTableExists(db = database, organizations = organizations)
    }

    fun products(): List<EditionsProduct> {
        Assertions.assertNotMainThread()
        val db = database ?: return emptyList()
        val query = organizations.joinToString(" UNION ") { productsQuery(it) }
        // The cursor is closed at the end on the normal path only.
        val cursor = db.rawQuery(query, null)

        val productTagColumnIndex = cursor.getColumnIndex("product_tag")
        val productNameColumnIndex = cursor.getColumnIndex("product_name")
        val orgTagColumnIndex = cursor.getColumnIndex("org_tag")

        val products = ArrayList<EditionsProduct>()
        while (cursor.moveToNext()) {
            try {
                val productTag = cursor.getString(productTagColumnIndex)
                val productName = cursor.getString(productNameColumnIndex)
                val orgTag = cursor.getString(orgTagColumnIndex)
                // The tag is "org/product", collapsed to just the product tag when the two are
                // equal. A null product name makes !! throw, and that row is logged and skipped.
                if (productTag != orgTag) {
                    products.add(EditionsProduct(tag = "$orgTag/$productTag", displayName = productName!!))
                } else {
                    products.add(EditionsProduct(tag = productTag!!, displayName = productName!!))
                }
            } catch (ex: Exception) {
                Log.error("Error parsing product")
            }
        }
        cursor.close()

        return products
    }
}

/*
 * Wraps one SQLite database for the news cache, opened either on a file or in memory. It provides
 * schema creation, cursor queries, reusable compiled statements, transactions and vacuuming.
 * Compiled statements live in a map owned by this instance, so the same SQL text always returns
 * the same statement object with its bindings cleared.
 */
package fi.selbenix.maggio.library.news.cache

import android.database.Cursor

import fi.selbenix.richiesqlite3.database.CursorWindow
import fi.selbenix.richiesqlite3.database.sqlite.SQLiteCursor
import fi.selbenix.richiesqlite3.database.sqlite.SQLiteDatabase
import fi.selbenix.richiesqlite3.database.sqlite.SQLiteStatement

import java.io.File

internal class NewsCacheDatabase @Throws(Exception::class) constructor(location: Location) {

    internal val database: SQLiteDatabase

    private val databaseFile: File?
    private val statementCache: MutableMap<String, SQLiteStatement> = mutableMapOf()

    init {
        // Only a file location has a file, so fileSize is null for an in-memory database.
        databaseFile = if (location is Location.DatabaseFile) location.file else null
        val pathString = when (location) {
            is Location.DatabaseFile -> location.file.absolutePath
            is Location.Memory -> ":memory:"
        }

        val openDatabaseFlags = 6

        database = SQLiteDatabase.openDatabase(pathString, null, openDatabaseFlags)
    }

    @Throws(Exception::class)
    fun create() {
        database.execSQL(SqlStatements.enableForeignKeys)
        // All tables and indexes are created in one transaction, and each table is created before
        // the indexes defined on it.
        NewsCacheDatabaseKt.withTransaction(database) {
            database.execSQL(SqlStatements.articleTableDefinition)
            database.execSQL(SqlStatements.articleOfflineTableDefinition)
            database.execSQL(SqlStatements.articleOfflineArticleIdIndexDefinition)
            database.execSQL(SqlStatements.assetTableDefinition)
            database.execSQL(SqlStatements.articleToAssetTableDefinition)
            database.execSQL(SqlStatements.articleToAssetUrlIndexDefinition)
            database.execSQL(SqlStatements.articleToAssetArticleIdIndexDefinition)
        }
    }

    @Throws(Exception::class)
    fun <T> cursor(statement: String, selectionArgs: Array<String?>, block: (Cursor) -> T): T {
        // The window is replaced only when the cursor is an SQLiteCursor. Block runs with the
        // cursor already moved to its first row, and the cursor is closed afterwards even if block
        // throws, so block must not keep it.
        var genericCursor: Cursor = database.rawQuery(statement, selectionArgs)
        (genericCursor as? SQLiteCursor)?.window = CursorWindow("NewsCacheWindow", 1024 * 1024 * 16) // 16 MB window size
        try {
            genericCursor.moveToNext()

            return block(genericCursor)
        } finally {
            genericCursor.close()
        }
    }

    /**
     * This is read from the file on every access, so it reflects growth and the effect of
     * vacuum().
     */
    @get:Throws(Exception::class)
    val fileSize: Long?
        get() = databaseFile?.length()

    @Throws(Exception::class)
    fun statement(statement: String): SQLiteStatement {
        // Each SQL string is compiled once and then reused; clearBindings runs on every return, so
        // values bound by an earlier caller are not carried over.
        val cachedValue = statementCache[statement]
        return (cachedValue ?: database.compileStatement(statement).also { compiled ->
            statementCache[statement] = compiled
        }).also { it.clearBindings() }
    }

    fun transaction(block: (SQLiteDatabase) -> Unit) {
        NewsCacheDatabaseKt.withTransaction(database) { block(database) }
    }

    /** True when the query gives at least one row. */
    @Throws(Exception::class)
    fun queryForExistence(statement: String, vararg selectionArgs: String?): Boolean =
        cursor(statement, arrayOf(*selectionArgs)) { it.count > 0 }

    @Throws(Exception::class)
    fun vacuum() {
        database.execSQL("VACUUM")
    }

    /**
     * Memory opens under SQLite's in-memory name, so its contents exist only as long as this
     * connection.
     */
    internal sealed interface Location {
        data class DatabaseFile(val file: File) : Location
        data object Memory : Location
    }
}

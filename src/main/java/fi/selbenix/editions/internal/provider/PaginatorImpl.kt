package fi.selbenix.editions.internal.provider

import android.database.Cursor
import fi.selbenix.common.Scopes
import fi.selbenix.editions.Edition
import fi.selbenix.editions.Page
import fi.selbenix.editions.Paginator
import fi.selbenix.richiesqlite3.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Runs the query a page at a time (pageSize rows; 0 gives every row in one page) off the main
 * thread, under the catalog's mutex, and calls back on the main thread. Rows that readItem can't
 * read are left out. Once the catalog closes (invalidate), next() fails.
 */
internal class PaginatorImpl(
    private val pageSize: Int,
    private val query: String,
    private val db: SQLiteDatabase,
    private val mutex: Mutex,
    private val readItem: (Cursor) -> Edition?,
) : Paginator {
    @Volatile
    private var isValid = true
    private var offset = 0
    private var hasNext = true

    fun invalidate() {
        isValid = false
    }

    override fun next(callback: (Result<Page>) -> Unit) {
        Scopes.main.launch {
            val result = withContext(Dispatchers.IO) { mutex.withLock { runCatching { readPage() } } }
            callback(result)
        }
    }

    private fun readPage(): Page {
        check(isValid) { "The catalog was closed" }
        if (!hasNext) return Page(false, emptyList())
        val limit = if (pageSize > 0) " LIMIT ${pageSize + 1} OFFSET $offset" else ""
        val editions = ArrayList<Edition>()
        var rows = 0
        db.rawQuery(query + limit, null).use { cursor ->
            while (cursor.moveToNext() && (pageSize <= 0 || rows < pageSize)) {
                rows++
                runCatching { readItem(cursor) }.getOrNull()?.let { editions += it }
            }
            hasNext = pageSize > 0 && cursor.count > pageSize
        }
        offset += rows
        return Page(hasNext, editions)
    }
}

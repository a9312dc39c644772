package fi.selbenix.editions.internal.provider

import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionsProduct
import fi.selbenix.editions.Paginator
import java.io.File
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The editions catalog: one sqlite3 file per organization in databasePath, downloaded from
 * urlTemplate with "{organization}" replaced by the organization's tag. Created and queried from
 * the main thread; the reads run off it, under the mutex that updates hold too.
 */
internal class EditionsDatabaseListProvider(
    databasePath: String,
    urlTemplate: String,
    organizations: List<String>,
    appdataNetworking: AppdataNetworking,
) {
    private val mutex = Mutex()
    private val catalogDatabase = CatalogDatabase(organizations, databasePath, mutex)
    private val updater = CatalogDatabaseUpdater(
        organizations.associateWith { urlTemplate.replace("{organization}", it) },
        UrlAsyncFactory(appdataNetworking),
        catalogDatabase,
    )

    init {
        File(databasePath).mkdirs()
        try {
            catalogDatabase.open()
        } catch (e: IllegalStateException) {
            Log.error(e)
        }
    }

    private suspend fun <T> read(default: T, block: () -> T): T = withContext(Dispatchers.IO) {
        mutex.withLock {
            try {
                block()
            } catch (e: Exception) {
                Log.error(e)
                default
            }
        }
    }

    suspend fun products(): List<EditionsProduct> = read(emptyList()) { catalogDatabase.products() }

    suspend fun edition(id: UUID): Edition? = read(null) { catalogDatabase.edition(id) }

    suspend fun editionCounts(productTags: List<String>?): Map<String, Map<String, Int>> =
        read(emptyMap()) { catalogDatabase.editionCounts(productTags) }

    fun editions(productTags: List<String>?, from: Date?, until: Date?, limit: Int?): Paginator =
        catalogDatabase.editions(productTags, from, until, limit)

    /** Downloads each organization's catalog (a diff where one is stored) and reopens them. */
    fun update(): Job = Scopes.main.launch {
        mutex.withLock { updater.update() }
    }
}

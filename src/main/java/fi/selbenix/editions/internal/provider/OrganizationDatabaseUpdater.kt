/*
 * Keeps a local organization catalog database current by downloading either a diff or a whole
 * SQLite file from a base URL. update() reads the stored metadata: if present, it asks for a diff
 * keyed by the issues hash and generation, otherwise it fetches the full catalog. Each download is
 * dispatched on its Content-Type header. If a diff does not apply, a full download follows.
 * Download and processing errors are logged rather than rethrown.
 */
package fi.selbenix.editions.internal.provider

import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.rx.URLDownloadMemoryResponse
import fi.selbenix.common.utils.RichieErrorReporting
import java.io.File
import kotlinx.coroutines.withContext

class OrganizationDatabaseUpdater(
    val url: String,
    val requestFactory: UrlAsyncFactory,
    val organizationCatalogDatabase: OrganizationCatalogDatabase,
) {

    enum class ResponseType {
        DIFF,
        SQLITE3,
        UNKNOWN,
    }

    /**
     * An UNKNOWN type leaves the database and its file untouched, so an unexpected response has no
     * effect.
     */
    private suspend fun processDBResponse(result: URLDownloadMemoryResponse) {

        when (responseType(result)) {
            ResponseType.DIFF -> processDiffDBResponse(result.bytes)
            ResponseType.SQLITE3 -> processFullDBResponse(result.bytes)
            ResponseType.UNKNOWN -> {
            }
        }
    }

    private suspend fun processDiffDBResponse(bytes: ByteArray) {
        withContext(fsWriteContext) {
            val result = organizationCatalogDatabase.applyDiff(bytes.toString(Charsets.UTF_8))
            // applyDiff reporting false means the local copy could not be patched, so the whole
            // catalog is fetched again in its place.
            if (!result) {
                startFullCatalogUpdate()
            }
        }
    }

    private suspend fun processFullDBResponse(bytes: ByteArray) {

        withContext(fsWriteContext) {
            // A full response replaces the file at the database's path byte for byte; a failed
            // write is only logged.
            val result = Helpers.saveBytesToDisk(File(organizationCatalogDatabase.path), bytes)
            if (!result) {
                Log.error("Error saving catalog DB")
            }
        }
    }

    private fun responseType(result: URLDownloadMemoryResponse): ResponseType {
        // Matching is exact string equality, so a header such as "application/vnd.sqlite3;
        // charset=binary" falls to UNKNOWN.
        return when (result.responseHeader("Content-Type")) {
            "application/x-richie-sqlite-diff" -> ResponseType.DIFF
            "application/vnd.sqlite3" -> ResponseType.SQLITE3
            else -> ResponseType.UNKNOWN
        }
    }

    private suspend fun startDiffCatalogUpdate(hash: String, generation: String) {

        withContext(CoroutineContexts.network) {

            // With url "cat/", hash "h1" and generation "7", the trailing slash is dropped, giving
            // "cat/diff/h1?generation=7".
            val diffUrl = "${url.removeSuffix("/")}/diff/$hash?generation=$generation"
            RichieErrorReporting.addBreadcrumb("Diff URL: $diffUrl")

            try {
                val result = requestFactory.makeMemory(diffUrl)
                processDBResponse(result)
            } catch (e: Exception) {
                Log.warn("Error getting diff for organization catalog: ${organizationCatalogDatabase.organization} - ${e.localizedMessage}")
            }
        }
    }

    private suspend fun startFullCatalogUpdate() {

        withContext(CoroutineContexts.network) {

            RichieErrorReporting.addBreadcrumb("Full catalog URL: $url")

            try {
                val result = requestFactory.makeMemory(url)
                processDBResponse(result)
            } catch (e: Exception) {
                Log.warn("Error updating organization catalog: ${organizationCatalogDatabase.organization} - ${e.localizedMessage}")
            }
        }
    }

    suspend fun update() {

        val catalogMetadata = organizationCatalogDatabase.metadata()
        // Stored metadata means a local copy exists to patch; without it only a full download can
        // help.
        if (catalogMetadata != null) {
            startDiffCatalogUpdate(catalogMetadata.issuesHash, catalogMetadata.generation)
        } else {
            startFullCatalogUpdate()
        }
    }

}

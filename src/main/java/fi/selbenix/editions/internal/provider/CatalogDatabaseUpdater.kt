/*
 * Refreshes every configured organization's database while the shared catalog database is closed,
 * then reopens the catalog. The whole sequence runs on the single-thread file-writing dispatcher.
 * Closing and opening run on the main thread under one supervisor job. If an organization update
 * fails, the catalog is reopened and the exception is rethrown. If reopening throws an
 * IllegalStateException, the full update runs once more.
 */
package fi.selbenix.editions.internal.provider

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.UrlAsyncFactory
import fi.selbenix.common.coroutines.withOuterScopeContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.awaitAll
import java.util.concurrent.Executors

internal val fsWriteContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

internal class CatalogDatabaseUpdater(
  private val organizationURLs: Map<String, String>,
  private val requestFactory: UrlAsyncFactory,
  internal val catalogDatabase: CatalogDatabase,
) {
  suspend fun update(allowRetry: Boolean = true): Unit = withOuterScopeContext(fsWriteContext) {
    // Same supervised main-thread context is used before and after the organization updates
    val context = SupervisorJob() + Dispatchers.Main

    withOuterScopeContext(context) {
      // The catalog is closed before the organization updates. Both the failure path and the
      // success path below reopen it.
      catalogDatabase.close()
    }

    try {
      updateOrganizationDatabases()
    } catch (exception: Exception) {
      withOuterScopeContext(context) {
        // Reopen first so the catalog is usable again before the failure reaches the caller.
        catalogDatabase.open()
      }
      throw exception
    }

    try {
      withOuterScopeContext(context) {
        catalogDatabase.open()
      }
    } catch (exception: IllegalStateException) {
      Log.error(exception)

      if (allowRetry) {
        Log.debug { "Opening databases failed, updating and trying again" }
        // Passing allowRetry = false limits this to one extra pass. A second open failure is only
        // logged, and update returns normally.
        update(allowRetry = false)
      } else {
        Log.error { "Opening databases failed, giving up" }
      }
    }
  }

  private suspend fun CoroutineScope.updateOrganizationDatabases() {
    val organizationDatabaseUpdaters: List<OrganizationDatabaseUpdater> = organizationURLs.mapNotNull { (tag, url) ->
      val organizationDB = catalogDatabase.getOrganizationDB(tag) ?: return@mapNotNull null

      OrganizationDatabaseUpdater(url, requestFactory, organizationDB)
    }

    // The updates run concurrently in the caller's scope. awaitAll suspends until all finish and
    // throws if any one fails.
    organizationDatabaseUpdaters.map { updater ->
      Log.info("updating ${updater.url}....")

      async {
        updater.update()
      }
    }.awaitAll()
  }
}

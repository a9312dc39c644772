/*
 * Refreshes the on-disk editions and then updates the edition database, in a coroutine on
 * Scopes.main. The callback gets true once the update finishes, or false with the exception logged
 * if any step throws.
 */
package fi.selbenix.editions.internal

import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.provider.EditionsDatabaseListProvider
import kotlinx.coroutines.launch

internal class EditionUpdater(
    private val editionsDatabaseListProvider: EditionsDatabaseListProvider,
    private val onDiskEditionsProvider: OnDiskEditionsProvider
) {

    fun updateEditions(callback: (Boolean) -> Unit) {
        Scopes.main.launch {
            try {
                // Refresh the on-disk editions before updating the database
                onDiskEditionsProvider.refresh()
                val dataUpdatePromise = editionsDatabaseListProvider.update()
                // Waiting here keeps true from being reported before the database update has
                // finished.
                dataUpdatePromise.join()
                callback(true)
            } catch (exception: Exception) {
                Log.error(exception)
                callback(false)
            }
        }
    }
}

/*
 * Checks that the downloads coordinator's delete hands each selected edition, and no unselected
 * one, to the manager's suspend delete in order. The fake manager records the ids it gets and
 * fails on the other two delete methods.
 */
package fi.selbenix.maggio.library.ui.editions.downloads

import android.os.Looper
import fi.selbenix.common.IntSize
import fi.selbenix.editions.DownloadedEditionsManager
import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.editions.EditionsDeleter
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The downloads screen's delete: each selected edition goes to the downloaded-editions manager. */
@RunWith(RobolectricTestRunner::class)
class DownloadsDeletionTest {
    @Test
    fun deleteSelectedEditionsDeletesEachSelectedEdition() {
        val deleted = mutableListOf<UUID>()
        val manager = object : DownloadedEditionsManager {
            // Any call to this method or the next one fails the test; only deleteEditionAsync is
            // expected.
            override fun deleteAllDownloadedEditions(onDeletedEdition: (UUID) -> Unit, completion: () -> Unit) = error("not used")
            override fun deleteEdition(editionId: UUID, completion: () -> Unit) = error("not used")
            override suspend fun deleteEditionAsync(editionId: UUID) {
                deleted += editionId
            }
        }
        val editions = (1..3).map {
            Edition(UUID.randomUUID(), IntSize(10, 10), "E$it", null, Date(), null, true, "daily", "Daily", "cover", 1, 1, "orga")
        }
        // With an unconfined dispatcher, the launched deletion runs on the calling thread until it
        // first suspends.
        val coordinator = DeletionCoordinator(EditionsDeleter(manager), CoroutineScope(Dispatchers.Unconfined))
        coordinator.allEditions = editions
        // Edit mode is turned on before selecting; editions 0 and 2 are picked and 1 is left out,
        // so a wrong deletion shows in the list.
        coordinator.enableEditMode()
        coordinator.toggleEditionSelection(editions[0])
        coordinator.toggleEditionSelection(editions[2])
        coordinator.deleteSelectedEditions()
        // Idling the main looper runs any work posted to it before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(editions[0].id, editions[2].id), deleted)
    }
}

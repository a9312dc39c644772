/*
 * Opens an edition, given as a GUID string, at a page by launching
 * EditionsInteractiveOpener.openEditionById on Scopes.main.
 */
package fi.selbenix.maggio.library.notifications

import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.editions.EditionsInteractiveOpener
import java.util.UUID

class EditionBookmarkOpener {
    private val editionsInteractiveOpener = EditionsInteractiveOpener()

    fun openIssue(guid: String, page: Int) {
        // A malformed guid throws here, before any launch.
        val identifier = UUID.fromString(guid)

        Scopes.main.launchWithOuterScope {
            editionsInteractiveOpener.openEditionById(identifier, page)
        }
    }
}

/*
 * Pairs an edition with the throwable its download failed with, which may be null.
 */
package fi.selbenix.maggio.library.editions

import fi.selbenix.editions.Edition

data class EditionDownloadError(
    val edition: Edition,
    val error: Throwable?,
)

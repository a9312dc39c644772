/*
 * Describes one edition's download with its progress, its state and a callback that cancels that
 * download.
 */
package fi.selbenix.maggio.library.editions

import fi.selbenix.editions.Edition

data class EditionDownloadInformation(
    val edition: Edition,
    val progress: Float,
    val state: EditionDownloadState,
    val cancelCallback: () -> Unit,
)

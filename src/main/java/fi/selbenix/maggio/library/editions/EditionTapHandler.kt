/*
 * Decides what a tap on an edition does. A downloaded edition opens at once, a downloading one has
 * its download cancelled, and any other edition starts downloading while the tap's page is
 * remembered. The coordinator's open requests are collected from init on the main scope, and each
 * one takes the remembered page out of the shared map. This lets an edition that finishes
 * downloading open at the page that was tapped.
 */
package fi.selbenix.maggio.library.editions

import android.content.Context
import fi.selbenix.common.Scopes
import fi.selbenix.editions.DownloadedEditionsProvider
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionPresenter
import java.util.UUID
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class EditionTapHandler(
    private val context: Context,
    private val downloadedEditionsProvider: DownloadedEditionsProvider,
    private val editionsPresenter: EditionPresenter,
    private val downloadCoordinator: EditionsDownloadCoordinator,
) {
    /** The pages wanted by taps that started a download, by edition. */
    private val wantedPagesAfterDownload = mutableMapOf<UUID, Int>()

    /**
     * Editions the coordinator asks to open are opened on the main scope, at the page a tap wanted;
     * the completion callback is ignored.
     */
    init {
        downloadCoordinator.openEditionRequestFlow
            .onEach { edition ->
                val wantedPageNumber = wantedPagesAfterDownload.remove(edition.id)
                if (wantedPageNumber != null) {
                    editionsPresenter.openEdition(edition, context, wantedPageNumber) { }
                } else {
                    editionsPresenter.openEdition(
                        edition,
                        context,
                    ) { }
                }
            }
            .launchIn(Scopes.main)
    }

    fun handleTap(
        edition: Edition,
        wantedPageNumber: Int? = null,
    ) {
        // Downloaded editions are matched by id, so an empty list routes the tap to the download
        // branch.
        val downloaded = downloadedEditionsProvider.downloadedEditions()
            .firstOrNull { it.id == edition.id }

        if (downloaded != null) {
            // Before the edition is opened directly, the coordinator is told to drop any pending
            // open-after-download request.
            downloadCoordinator.cancelOpenEditionAfterDownload()
            if (wantedPageNumber != null) {
                editionsPresenter.openEdition(
                    edition,
                    context,
                    wantedPageNumber,
                ) { }
            } else {
                editionsPresenter.openEdition(
                    edition,
                    context,
                ) { }
            }
        } else {
            // Tapping an edition that is already downloading cancels the download
            val activeDownloadCancelCallback = downloadCoordinator.activeDownloads[edition.id]
            if (activeDownloadCancelCallback != null) {
                activeDownloadCancelCallback.cancelCallback.invoke()
            } else {
                // The entry is cleared first. For example, if a tap wanted page 5 and its download
                // was cancelled, a later tap with no page downloads without reusing page 5.
                wantedPagesAfterDownload.remove(edition.id)
                wantedPageNumber?.let { wantedPagesAfterDownload[edition.id] = it }
                downloadCoordinator.download(edition)
            }
        }
    }
}

/*
 * Tracks edition downloads started through the presenter, keeping a status entry and a cancel
 * handle per edition id and publishing map snapshots, open requests and errors as shared flows.
 * download registers the handle and a DOWNLOADING entry, after which the presenter reports back
 * through the listener callbacks, each of which overwrites that entry. Completion, failure and
 * cancel publish a final state once, then remove the entry and publish again, so collectors see
 * the outcome before the edition disappears. Terminal callbacks change the maps inside the main
 * scope, while download, progress and start updates write on the calling thread and only launch
 * the emit.
 */
package fi.selbenix.maggio.library.editions

import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.editions.DownloadProgressListener
import fi.selbenix.editions.DownloadedEditionsManager
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionPresenter
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class EditionsDownloadCoordinator(
  private val editionPresenter: EditionPresenter,
  private val downloadedEditionsManager: DownloadedEditionsManager
) : DownloadProgressListener {

  /**
   * Kept mutable and public, but collectors only receive copies made in notifyActiveDownloads.
   */
  val activeDownloads: MutableMap<UUID, EditionDownloadInformation> = mutableMapOf()
  private val cancelables: MutableMap<UUID, Cancelable> = mutableMapOf()
  
  private val mutableActiveDownloadsFlow = MutableSharedFlow<Map<UUID, EditionDownloadInformation>>()
  
  val activeDownloadsFlow: SharedFlow<Map<UUID, EditionDownloadInformation>> = mutableActiveDownloadsFlow.asSharedFlow()
  
  private val mutableOpenEditionRequestFlow = MutableSharedFlow<Edition>()
  val openEditionRequestFlow: SharedFlow<Edition> = mutableOpenEditionRequestFlow.asSharedFlow()
  
  private val mutableErrorFlow = MutableSharedFlow<EditionDownloadError>()
  val errorFlow: SharedFlow<EditionDownloadError> = mutableErrorFlow.asSharedFlow()
  
  /**
   * One flag shared by every download: it is reset on each download call and read at whichever
   * completion comes next.
   */
  private var openEditionAfterDownload = false

  /**
   * Stops the handle, shows CANCELLED with progress 0, then drops the entry and asks the manager
   * to delete the edition's stored data.
   */
  private fun cancel(edition: Edition) {
    Scopes.main.launch {
      cancelables[edition.id]?.let { 
        it.cancel()
      }
      cancelables.remove(edition.id)

      activeDownloads[edition.id] =
          EditionDownloadInformation(
              edition = edition,
              progress = INITIAL_DOWNLOAD_PROGRESS,
              state = EditionDownloadState.CANCELLED,
              cancelCallback = {}
          )
      notifyActiveDownloads()

      activeDownloads.remove(edition.id)
      notifyActiveDownloads()
      downloadedEditionsManager.deleteEdition(edition.id) { }
    }
  }

  fun cancelOpenEditionAfterDownload() {
    openEditionAfterDownload = false
  }

  fun download(edition: Edition) {
    val cancelable = editionPresenter.downloadEdition(edition, this)
    // With no handle, nothing is recorded and the open-after-download flag keeps its previous
    // value.
    if (cancelable == null) {
      return
    }

    // The edition is opened automatically only if no other download was active
    openEditionAfterDownload = activeDownloads.isEmpty()

    cancelables[edition.id] = cancelable
    activeDownloads[edition.id] =
        EditionDownloadInformation(
            edition = edition,
            progress = -1f,
            state = EditionDownloadState.DOWNLOADING,
            cancelCallback = { cancel(edition) }
        )
    Scopes.main.launch {
      notifyActiveDownloads()
    }
  }

  private fun downloadFailed(edition: Edition, throwable: Throwable?) {
    Scopes.main.launch {
      // The error goes out before the state changes; with no replay on this flow, an error emitted
      // while nothing is collecting is lost.
      mutableErrorFlow.emit(
          EditionDownloadError(
              edition,
              throwable
          )
      )
      
      activeDownloads[edition.id] =
          EditionDownloadInformation(
              edition = edition,
              progress = COMPLETED_DOWNLOAD_PROGRESS,
              state = EditionDownloadState.FAILED,
              cancelCallback = {}
          )
      notifyActiveDownloads()
      cancelables.remove(edition.id)

      activeDownloads.remove(edition.id)
      notifyActiveDownloads()
    }
  }

  override fun editionDidDownload(edition: Edition) {
    Scopes.main.launch {
      activeDownloads[edition.id] =
          EditionDownloadInformation(
              edition = edition,
              progress = COMPLETED_DOWNLOAD_PROGRESS,
              state = EditionDownloadState.COMPLETED,
              cancelCallback = {}
          )
      notifyActiveDownloads()
      cancelables.remove(edition.id)

      activeDownloads.remove(edition.id)
      notifyActiveDownloads()
      
      // For example, if a second download started before this one finished, the flag became false
      // and no open request is sent.
      if (openEditionAfterDownload) {
        // A separate coroutine, so the map updates above are already done before this emit can
        // suspend.
        Scopes.main.launch {
          mutableOpenEditionRequestFlow.emit(edition)
        }
      }
    }
  }

  override fun editionDidFailDownload(edition: Edition, e: Throwable?) {
    downloadFailed(edition, e)
  }

  /**
   * Leaves any existing entry and cancel handle in place.
   */
  override fun editionDidFailWithNoEntitlements(edition: Edition) {
    // no-op
  }

  override fun editionDownloadProgress(
    edition: Edition,
    percentage: Float,
    preparingForPresentation: Boolean,
    downloadedBytes: Long,
    totalExpectedBytes: Long
  ) {
    // Once preparing, the cancel callback does nothing; for example, percentage 0.9 with preparing
    // false gives DOWNLOADING with a working cancel, while preparing true gives
    // PREPARING_FOR_PRESENTATION that can't be cancelled.
    val primaryAction: () -> Unit =
        if (preparingForPresentation) {
          {}
        } else {
          { cancel(edition) }
        }
    activeDownloads[edition.id] =
        EditionDownloadInformation(
            edition = edition,
            progress = percentage,
            state =
                if (preparingForPresentation) {
                  EditionDownloadState.PREPARING_FOR_PRESENTATION
                } else {
                  EditionDownloadState.DOWNLOADING
                },
            cancelCallback = primaryAction
        )
    Log.debug("Updating download information from download: $percentage")

    Scopes.main.launch {
      notifyActiveDownloads()
    }
  }

  override fun editionWillStartDownload(edition: Edition) {
    activeDownloads[edition.id] =
        EditionDownloadInformation(
            edition = edition,
            progress = INITIAL_DOWNLOAD_PROGRESS,
            state = EditionDownloadState.DOWNLOADING,
            cancelCallback = { cancel(edition) }
        )
    Scopes.main.launch {
      notifyActiveDownloads()
    }
  }

  private suspend fun notifyActiveDownloads() {
    // The copy keeps later map changes out of snapshots already sent to collectors.
    mutableActiveDownloadsFlow.emit(activeDownloads.toMap())
  }

  companion object {
    private const val INITIAL_DOWNLOAD_PROGRESS = 0f
    private const val COMPLETED_DOWNLOAD_PROGRESS = 1.0f
  }
}

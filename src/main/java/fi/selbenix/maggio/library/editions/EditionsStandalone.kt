/*
 * Wraps an Editions instance for a standalone app and builds the download coordinator, tap handler
 * and deleter around its presenter and edition managers. Feed updates go through the private
 * updateFeed, which marks the cycle as UPDATING, then publishes UPDATED or UPDATE_FAILED and
 * FINISHED when Editions calls back. Both state flows replay their latest value to new collectors.
 * From construction on, download errors from the coordinator are shown as long toasts on the main
 * scope. The token provider only gets the edition provider after initialize succeeds.
 */
package fi.selbenix.maggio.library.editions

import android.app.Application
import android.widget.Toast
import fi.selbenix.ads.AdManager
import fi.selbenix.common.Log
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.interfaces.AppdataNetworking
import fi.selbenix.editions.Edition
import fi.selbenix.editions.Editions
import fi.selbenix.editions.EditionsConfiguration
import fi.selbenix.editions.editionAsync
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.analytics.EditionsScreenIdUpdatingAnalytics
import fi.selbenix.maggio.library.analytics.LibraryAnalyticsEventLogger
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.util.LocaleContextHolder
import kotlin.coroutines.resume
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.suspendCancellableCoroutine

class EditionsStandalone(appId: String, val tokenProvider: EditionsTokenProvider, private val application: Application, adManager: AdManager, initialStoredEditionsExpirationDays: Float, appdataNetworking: AppdataNetworking, userProfile: UserProfile) {
    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext
    /**
     * replay = 1 gives late collectors the last state; the two extra slots let tryEmit succeed
     * while collectors lag, and once they are full tryEmit returns false and that state is lost.
     */
    private val updateFeedMutableFlow = MutableSharedFlow<UpdateState>(replay = 1, extraBufferCapacity = 2, onBufferOverflow = BufferOverflow.SUSPEND)
    val updateFlow: SharedFlow<UpdateState> = updateFeedMutableFlow.asSharedFlow()
    private val updateCycleMutableFlow = MutableSharedFlow<UpdateCycleState>(replay = 1, extraBufferCapacity = 2, onBufferOverflow = BufferOverflow.SUSPEND)
    val updateCycleFlow: SharedFlow<UpdateCycleState> = updateCycleMutableFlow.asSharedFlow()
    val editions = Editions(
        appId = appId,
        tokenProvider = tokenProvider,
        analytics = EditionsScreenIdUpdatingAnalytics(LibraryAnalyticsEventLogger.INSTANCE),
        application = application,
        adManager = adManager,
        configuration = EditionsConfiguration(
            initialStoredEditionsExpirationDays = initialStoredEditionsExpirationDays,
            defaultContentLocation = userProfile.storageLocation
        ),
        appdataNetworking = appdataNetworking
    )

    val downloadCoordinator = EditionsDownloadCoordinator(
        editionPresenter = editions.editionPresenter,
        downloadedEditionsManager = editions.downloadedEditionsManager
    )

    val editionTapHandler = EditionTapHandler(
        context = application,
        downloadedEditionsProvider = editions.downloadedEditionsProvider,
        editionsPresenter = editions.editionPresenter,
        downloadCoordinator = downloadCoordinator
    )

    val editionsDeleter = EditionsDeleter(
        downloadedEditionsManager = editions.downloadedEditionsManager
    )

    init {
        // This collection runs for the life of Scopes.main; when an event has no error or message,
        // the toast uses the "Unknown error" text.
        downloadCoordinator
            .errorFlow
            .onEach { event: EditionDownloadError ->
                Provider.toastPoster.get()?.post(
                    localeContext.getString(
                        R.string.ui_error_downloading_edition,
                        event.error?.message ?: "Unknown error"
                    ),
                    Toast.LENGTH_LONG
                )
            }
            .launchIn(Scopes.main)
    }

    // Cancels running downloads and deletes every downloaded edition.
    fun cleanupOnLogout() {
        Scopes.main.launchWithOuterScope {
            // toMap takes a snapshot, so cancel callbacks that change activeDownloads do not
            // affect this loop.
            val downloads = downloadCoordinator.activeDownloads.toMap()

            downloads.forEach { (_, downloadInfo) ->
                downloadInfo.cancelCallback()
            }

            val downloadedEditions = editions.downloadedEditionsProvider.downloadedEditions()
            // Ids that cannot be resolved to an Edition, including every id when editionProvider
            // is null, are dropped, so those downloads are not deleted by this loop.
            val allEditions = downloadedEditions.map { edition ->
                edition.id
            }.mapNotNull { editionId ->
                editions.editionProvider?.editionAsync(editionId)
            }

            allEditions.forEach { edition ->
                Log.debug("Deleting edition ${edition.title}")

                editionsDeleter.deleteEdition(
                    edition = edition
                )
            }
        }
    }

    /** Opens a (downloaded) edition as a tap on its cover does. */
    fun openEdition(edition: Edition) = editionTapHandler.handleTap(edition)

    /**
     * Turns the callback-based initialize into a suspend call that returns the success flag; if
     * the caller was cancelled first, the result is ignored and the token provider is left
     * unchanged.
     */
    suspend fun initialize(): Boolean = suspendCancellableCoroutine { continuation ->
        editions.initialize { success ->
            if (continuation.isCancelled) return@initialize
            if (success) {
                // Only a successful initialize hands the edition provider to the token provider.
                tokenProvider.editionProvider = editions.editionProvider
            }
            continuation.resumeWith(Result.success(success))
        }
    }

    /**
     * Fire-and-forget form: callers learn the outcome only through updateFlow and updateCycleFlow.
     */
    fun updateFeed() {
        updateFeed(
            completion = { }
        )
    }

    /**
     * Resumes only after both flows have received this cycle's result, because completion runs
     * last.
     */
    suspend fun suspendUpdateFeed(): Unit = suspendCancellableCoroutine { continuation ->
        updateFeed(
            completion = { continuation.resume(Unit) }
        )
    }

    private fun updateFeed(completion: () -> Unit) {
        // Emitted before the request starts, so an indicator driven by updateCycleFlow shows
        // progress for the whole request.
        updateCycleMutableFlow.tryEmit(UpdateCycleState.UPDATING)

        editions.updateFeed { success ->
            val state = when {
                success -> {
                    UpdateState.UPDATED
                }
                else -> {
                    UpdateState.UPDATE_FAILED
                }
            }
            // The outcome is published before FINISHED, so a collector reacting to FINISHED can
            // already read this cycle's result from updateFlow's replay.
            updateFeedMutableFlow.tryEmit(
                value = state
            )
            updateCycleMutableFlow.tryEmit(UpdateCycleState.FINISHED)
            completion.invoke()
        }
    }

    /**
     * Tracks only whether a feed request is in progress, separately from its outcome.
     */
    enum class UpdateCycleState {
        UPDATING,
        FINISHED
    }

    /**
     * Result of the most recent finished feed request; nothing is emitted here until the first
     * request completes.
     */
    enum class UpdateState {
        UPDATE_FAILED,
        UPDATED
    }
}

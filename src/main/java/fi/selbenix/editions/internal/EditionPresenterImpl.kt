/*
 * Runs edition downloads and opens already downloaded editions, turning downloader callbacks into
 * the app-facing listener and lambda callbacks. Downloads go through an IssueDownloadCoordinator.
 * Each live operation is kept in downloadOperations by edition id, so a repeated request returns
 * the same Cancelable instead of starting again. Opening goes through the IssueDownloader from the
 * provider. A callback stored in issueDownloaderListeners marks an open in progress and is removed
 * once that downloader reports ready, no entitlements or finished. The overloads that take a page
 * first store a 0-based page index in preferences and then hand off to the page-less versions.
 */
package fi.selbenix.editions.internal

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.core.content.edit

import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.editions.DownloadProgressListener
import fi.selbenix.editions.DownloadedEditionsProvider
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionPresenter
import fi.selbenix.editions.OpenError
import fi.selbenix.editions.internal.catalog.IssueDownloadCoordinator
import fi.selbenix.editions.internal.io.OnDiskEditionsProvider
import fi.selbenix.editions.internal.service.IssueDownloader

import java.util.UUID

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * spreadSelectionFrameColor is a var, read each time an issue becomes ready, so a change affects
 * any open whose intent has not yet been built.
 */
internal class EditionPresenterImpl(
    context: Context,
    private val onDiskEditionsProvider: OnDiskEditionsProvider,
    private val downloadedEditionsProvider: DownloadedEditionsProvider,
    private val issueDownloaderProvider: ProviderSingleWrapper<IssueDownloader>,
    var spreadSelectionFrameColor: Int = 0x3B79BF,
) : EditionPresenter {

    /**
     * Used only by storeCurrentPage, which writes the last page index for an edition.
     */
    private val prefs: SharedPreferences
    private val editionDownloadCoordinator: IssueDownloadCoordinator
    /**
     * The presence of a key here means an open is in progress for that edition. Both open paths
     * refuse a second open while the key exists.
     */
    private val issueDownloaderListeners = mutableMapOf<UUID, IssueDownloader.DownloadCallbacks>()
    /**
     * Entries are removed on success, failure or no entitlements. A canceled operation may stay in
     * the map, but the isCanceled checks treat it as absent, so a new download replaces it.
     */
    private val downloadOperations = mutableMapOf<UUID, Cancelable>()

    init {
        // The coordinator and getIssueDownloader() share one issueDownloaderProvider, so
        // downloading and opening reach the same downloader source.
        this.editionDownloadCoordinator =
            IssueDownloadCoordinator(context, issueDownloaderProvider)
        this.prefs = AndroidVersionUtils.legacyPreferences(context)
    }

    override fun downloadEdition(
        edition: Edition,
        downloadProgressListener: DownloadProgressListener,
    ): Cancelable? {
        // Checks run in a fixed order. A live operation wins over the on-disk state, which wins
        // over starting a new download.
        val uuid = edition.id
        val onDiskData = onDiskEditionsProvider.onDiskEditions[uuid]
        val currentDownloadOperation = downloadOperations[uuid]
        if (currentDownloadOperation?.isCanceled == false) {
            // The existing operation is returned as is. The listener passed in this call is not
            // attached, so it receives no callbacks for that download.
            return currentDownloadOperation
        } else if (onDiskData?.isReadyToBePreparedForPresentation == true) {
            downloadProgressListener.editionDidFailDownload(edition,
                Exception("Edition $uuid is already downloaded"))
            return null
        } else {
            val downloadValues = downloadValuesFromEdition(edition)
            // downloadIssue may return null when it cannot start, which is handled after the call.
            val downloadOperation = editionDownloadCoordinator.downloadIssue(
                uuid,
                downloadValues,
                object : IssueDownloadCoordinator.DownloadProgressListener {
                    override fun editionDownloadProgress(
                        uuid: UUID,
                        progress: Float,
                        downloadedBytes: Long,
                        expectedBytes: Long,
                        isBeingPreparedForPresentation: Boolean,
                    ) {
                        Log.verbose {
                            "edition id: $uuid, progress: $progress, downloaded bytes: $downloadedBytes, " +
                                    "expected total bytes: $expectedBytes, " +
                                    "is being prepared for presentation: $isBeingPreparedForPresentation"
                        }
                        // The coordinator passes the byte counts before the flag, while the public
                        // listener takes the flag first. The arguments are reordered here.
                        downloadProgressListener.editionDownloadProgress(edition,
                            progress, isBeingPreparedForPresentation, downloadedBytes, expectedBytes)
                    }

                    override fun editionWillStartDownload(uuid: UUID) {
                        Log.debug { "edition id: $uuid" }
                        downloadProgressListener.editionWillStartDownload(edition)
                    }

                    override fun editionDidDownload(uuid: UUID) {
                        Log.debug { "edition id: $uuid" }
                        // The entry is removed before refresh, so a request made after completion
                        // falls through to the on-disk check instead of getting the finished
                        // operation back.
                        downloadOperations.remove(uuid)
                        // The listener is notified only inside the refresh callback, so it hears
                        // of success after the on-disk editions have been reloaded.
                        onDiskEditionsProvider.refresh {
                            downloadProgressListener.editionDidDownload(edition)
                        }
                    }

                    override fun editionDidFailDownload(uuid: UUID, throwable: Throwable?) {
                        Log.debug { "edition id: $uuid, exception: $throwable" }
                        downloadOperations.remove(uuid)
                        downloadProgressListener.editionDidFailDownload(edition, throwable)
                    }

                    override fun editionDidFailDownloadWithNoEntitlements(uuid: UUID) {
                        Log.debug { "edition id: $uuid" }
                        downloadOperations.remove(uuid)
                        downloadProgressListener.editionDidFailWithNoEntitlements(edition)
                    }
                })
            if (downloadOperation != null) {
                // Kept so later calls for the same id reuse this operation until a terminal
                // callback removes it.
                downloadOperations[uuid] = downloadOperation
            } else {
                downloadProgressListener.editionDidFailDownload(edition,
                    Exception("Unable to start $uuid download"))
                return null
            }
            return downloadOperation
        }

    }

    /**
     * Suspending form that resumes once on success and throws on any failure. A live download
     * raises an exception here, because the shared operation could never resume this continuation.
     * The already-downloaded and could-not-start cases arrive through editionDidFailDownload.
     * suspendCoroutine is not cancellable, so cancelling the caller does not stop the download.
     */
    suspend fun downloadEdition(edition: Edition) =
        suspendCoroutine<Unit> { continuation ->
            if (downloadOperations[edition.id]?.isCanceled == false) {
                continuation.resumeWithException(
                    Exception("Edition ${edition.id} is already being downloaded"))
                return@suspendCoroutine
            }
            downloadEdition(edition, object : DownloadProgressListener {
                override fun editionWillStartDownload(edition: Edition) {}

                override fun editionDownloadProgress(
                    edition: Edition,
                    progress: Float,
                    isBeingPreparedForPresentation: Boolean,
                    downloadedBytes: Long,
                    expectedBytes: Long,
                ) {
                }

                override fun editionDidDownload(edition: Edition) =
                    continuation.resume(Unit)

                override fun editionDidFailDownload(edition: Edition, throwable: Throwable?) =
                    continuation.resumeWithException(throwable ?: Exception("Unknown error"))

                override fun editionDidFailWithNoEntitlements(edition: Edition) =
                    continuation.resumeWithException(Exception("Fail with no entitlements"))

            })
        }
    
    override fun getOpenEditionIntent(
        edition: Edition,
        onIntentReady: (intent: Intent?, error: OpenError?) -> Unit,
    ) {
        // Opening checks downloadedEditionsProvider, not the on-disk provider used by
        // downloadEdition.
        val guid = edition.id
        val downloadedIds = downloadedEditionsProvider.downloadedEditions().map { it.id }
        if(downloadedIds.contains(guid) == false) {
            onIntentReady(null, OpenError.EDITION_NOT_DOWNLOADED)
        } else if (issueDownloaderListeners[guid] != null) {
            onIntentReady(null, OpenError.EDITION_ALREADY_BEING_OPENED)
        } else {
            // Set when onIssueReady fires, so the later onDownloadProcessFinished does not report
            // a second, spurious error.
            var onIssueReadyReceived = false
            val downloadCallback = object : IssueDownloader.DownloadCallbacks {
                override fun onIssueReady(uuid: UUID, intent: Intent?) {
                    Log.debug { "uuid: $uuid" }
                    onIssueReadyReceived = true
                    if(intent == null) {
                        Log.error("Unable to open issue.")
                        onIntentReady(null, OpenError.EDITION_OPENING_ERROR)
                    } else {
                        // Both extras are added to the downloader's intent before it is handed to
                        // the caller.
                        intent.putExtra("ProductTag", edition.productTag)
                        intent.putExtra("MaggioSpreadSelectionColor", spreadSelectionFrameColor)
                        onIntentReady(intent, null)
                    }
                    // The registration is removed after the caller has been notified, so a caller
                    // that reopens from inside onIntentReady is still refused.
                    issueDownloaderListeners.remove(uuid)
                }

                override fun onIssueDownloadFailedWithNoEntitlements(uuid: UUID) {
                    Log.debug { "uuid: $uuid" }
                    onIntentReady(null, OpenError.EDITION_USER_NO_ACCESS)
                    issueDownloaderListeners.remove(uuid)
                }

                override fun onDownloadProcessFinished(
                    uuid: UUID,
                    cancelled: Boolean,
                    error: Throwable?,
                ) {
                    Log.debug { "uuid: $uuid, cancelled: $cancelled, error: $error" }
                    // A cancelled process with no ready issue calls onIntentReady not at all. Only
                    // a non-cancelled finish without a ready issue reports EDITION_OPENING_ERROR.
                    if(!onIssueReadyReceived && !cancelled) {
                        onIntentReady(null, OpenError.EDITION_OPENING_ERROR)
                        Log.error("Error opening edition: $error")
                    }
                    issueDownloaderListeners.remove(uuid)
                }
            }
            // The callback is registered before download starts, so any callback that arrives at
            // once, even during the call, can remove it.
            issueDownloaderListeners[guid] = downloadCallback
            val downloadValues = downloadValuesFromEdition(edition)
            // A null result from this chain, for example when no downloader is available, finishes
            // the process by hand as not cancelled. That reports EDITION_OPENING_ERROR with a null
            // error and clears the registration.
            getIssueDownloader()?.download(guid, downloadValues, downloadCallback)
                ?: downloadCallback.onDownloadProcessFinished(guid, false, null)
        }
    }

    override fun getOpenEditionIntent(
        edition: Edition,
        page: Int,
        onIntentReady: (intent: Intent?, error: OpenError?) -> Unit,
    ) {
        // The page is stored before the open, even when the open then fails with a NOT_DOWNLOADED
        // or ALREADY_BEING_OPENED error.
        storeCurrentPage(edition.id, page)
        getOpenEditionIntent(edition) { intent, error -> onIntentReady(intent, error) }
    }

    /**
     * Same flow as getOpenEditionIntent, except that a ready intent is launched here and the
     * caller gets only the error or null.
     */
    override fun openEdition(
        edition: Edition,
        context: Context,
        onFinishedOpening: (error: OpenError?) -> Unit,
    ) {
        val guid = edition.id
        val downloadedIds = downloadedEditionsProvider.downloadedEditions().map { it.id }
        if(downloadedIds.contains(guid) == false) {
            onFinishedOpening(OpenError.EDITION_NOT_DOWNLOADED)
        } else if (issueDownloaderListeners[guid] != null) {
            onFinishedOpening(OpenError.EDITION_ALREADY_BEING_OPENED)
        } else {
            var onIssueReadyReceived = false
            val downloadCallback = object : IssueDownloader.DownloadCallbacks {
                override fun onIssueReady(uuid: UUID, intent: Intent?) {
                    Log.debug { "uuid: $uuid" }
                    onIssueReadyReceived = true
                    if(intent == null) {
                        Log.error("Unable to open issue.")
                        onFinishedOpening(OpenError.EDITION_OPENING_ERROR)
                    } else {
                        intent.putExtra("ProductTag", edition.productTag)
                        intent.putExtra("MaggioSpreadSelectionColor", spreadSelectionFrameColor)
                        // Needed because the given context may not be an Activity. Starting an
                        // activity from a non-Activity context requires a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // The activity is started before onFinishedOpening(null), so the callback
                        // runs after the launch request.
                        context.startActivity(intent)
                        onFinishedOpening(null)
                    }
                    issueDownloaderListeners.remove(uuid)
                }

                override fun onIssueDownloadFailedWithNoEntitlements(uuid: UUID) {
                    Log.debug { "uuid: $uuid" }
                    onFinishedOpening(OpenError.EDITION_USER_NO_ACCESS)
                    issueDownloaderListeners.remove(uuid)
                }

                override fun onDownloadProcessFinished(
                    uuid: UUID,
                    cancelled: Boolean,
                    error: Throwable?,
                ) {
                    Log.debug { "uuid: $uuid, cancelled: $cancelled, error: $error" }
                    if(!onIssueReadyReceived && !cancelled) {
                        onFinishedOpening(OpenError.EDITION_OPENING_ERROR)
                        Log.error("Error opening edition: $error")
                    }
                    issueDownloaderListeners.remove(uuid)
                }
            }
            issueDownloaderListeners[guid] = downloadCallback
            val downloadValues = downloadValuesFromEdition(edition)
            getIssueDownloader()?.download(guid, downloadValues, downloadCallback)
                ?: downloadCallback.onDownloadProcessFinished(guid, false, null)
        }
    }

    override fun openEdition(
        edition: Edition,
        context: Context,
        page: Int,
        onFinishedOpening: (error: OpenError?) -> Unit,
    ) {
        storeCurrentPage(edition.id, page)
        openEdition(edition, context) { err -> onFinishedOpening(err) }
    }

    /**
     * These keys and value types are what the coordinator and the downloader receive. The id is
     * stored as its string form under "guid".
     */
    private fun downloadValuesFromEdition(edition: Edition): ContentValues {
        val values = ContentValues()
        values.put("package_version", edition.packageVersion)
        values.put("metadata_version", edition.metadataVersion)
        values.put("name", edition.title)
        values.put("product_name", edition.productName)
        values.put("guid", edition.id.toString())
        values.put("is_available_free", edition.isFree)
        values.put("product_tag", edition.productTag)
        values.put("organization_tag", edition.organizationTag)
        return values
    }

    /**
     * May return null, in which case the open paths take the manual-finish branch.
     */
    private fun getIssueDownloader(): IssueDownloader? {
        return issueDownloaderProvider.get()
    }

    /**
     * For example, page 3 writes 2 under "lastPageIndex." followed by the uuid. A page of 0 or
     * less writes nothing and leaves any earlier value in place.
     */
    private fun storeCurrentPage(uuid: UUID, page: Int) {
        if (page > 0) { // 1-based offset assumed
            // the stored page index is 0-based, so subtract 1
            prefs.edit {
                putInt("lastPageIndex.$uuid", page - 1)
            }
        }
    }
}

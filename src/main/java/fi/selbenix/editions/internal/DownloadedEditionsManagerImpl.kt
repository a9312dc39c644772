/*
 * Deletes downloaded editions through coroutines on the main scope. Each coroutine waits until the
 * issue downloader has removed an issue and cleaned its download directory. The private suspend
 * helper turns the callback-based cleanup into a suspension, and all three public entry points go
 * through it. Bulk deletion handles editions one at a time, reports each id, then cleans the cache
 * directory before calling completion.
 */
package fi.selbenix.editions.internal

import android.content.Context
import fi.selbenix.ads.AdManager
import fi.selbenix.common.IOUtils
import fi.selbenix.common.Scopes
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.editions.DownloadedEditionsManager
import fi.selbenix.editions.DownloadedEditionsProvider
import fi.selbenix.editions.internal.service.IssueDownloader
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class DownloadedEditionsManagerImpl(
    private val context: Context,
    private val downloadedEditionsProvider: DownloadedEditionsProvider,
    private val mainThreadExecutor: Executor,
    private val adManagerProvider: ProviderSingleWrapper<AdManager>,
    private val issueDownloaderProvider: ProviderSingleWrapper<IssueDownloader>
) : DownloadedEditionsManager {

    /**
     * Read through the provider on every access, so it can be null; every use below is a safe
     * call, and that step is skipped when it is null.
     */
    private val issueDownloader: IssueDownloader?
        get() = issueDownloaderProvider.get()

    // Resumes on the main thread once the edition's download directory has been cleaned.
    private suspend fun deleteEditionInCurrentContext(editionId: UUID, adManager: AdManager? = null) =
        suspendCoroutine<Unit> { continuation ->

            issueDownloader?.deleteIssue(editionId)

            // An explicit argument wins over the provider. With no ad manager the directory
            // cleanup cannot be requested, so the coroutine resumes right after deleteIssue.
            val adManager = adManager ?: adManagerProvider.get() ?: run {
                continuation.resume(Unit)
                return@suspendCoroutine
            }

            // A null result, as when issueDownloader is null, resumes at once through the elvis;
            // otherwise resumption waits for onDeletionCompleted.
            issueDownloader?.cleanIssueDownloadDir(
                context,
                editionId.toString(),
                adManager,
                object : IOUtils.DeleteCompletion {
                    // The resume is posted to mainThreadExecutor rather than run on whatever
                    // thread delivers the deletion callback.
                    override fun onDeletionCompleted() {
                        mainThreadExecutor.execute(DeleteEditionInCurrentContextRunnable(continuation))
                    }
                }
            ) ?: continuation.resume(Unit)
        }

    /**
     * A continuation may be resumed only once, so each instance must run at most once.
     */
    private class DeleteEditionInCurrentContextRunnable(val continuation: Continuation<Unit>) : Runnable {
        override fun run() {
            continuation.resume(Unit)
        }
    }


    /**
     * Each helper call suspends until its cleanup finishes, so editions are deleted one after
     * another. For example, three editions give three onDeletedEdition calls in list order, then
     * the cache dir is cleaned, then completion runs.
     */
    override fun deleteAllDownloadedEditions(onDeletedEdition: (UUID) -> Unit, completion: () -> Unit) {
        Scopes.main.launchWithOuterScope {
            issueDownloader?.deleteAllIssues(false);
            // Without an ad manager only deleteAllIssues(false) has run: completion fires with no
            // onDeletedEdition calls and no cache cleanup.
            val adManager = adManagerProvider.get() ?: run {
                completion()
                return@launchWithOuterScope
            }

            val downloadedEditions = downloadedEditionsProvider.downloadedEditions()

            downloadedEditions.forEach {
                deleteEditionInCurrentContext(it.id, adManager)
                onDeletedEdition(it.id)
            }

            issueDownloader?.cleanIssueCacheDir(context);

            completion()
        }
    }


    override fun deleteEdition(editionId: UUID, completion: () -> Unit) {
        Scopes.main.launch {
            deleteEditionInCurrentContext(editionId)
            completion()
        }
    }

    /**
     * join suspends the caller until the job launched in Scopes.main ends. Cancelling the caller
     * ends the wait but not that job.
     */
    override suspend fun deleteEditionAsync(editionId: UUID) {
        Scopes.main.launch {
            deleteEditionInCurrentContext(editionId)
        }.join()
    }
}

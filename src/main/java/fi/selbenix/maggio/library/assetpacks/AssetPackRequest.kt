/*
 * Downloads an asset pack manifest and its files through Fetch into paths derived from the
 * manifest URL, then hands the result to a stored completion. requestAssetPack saves the
 * completion, prepares the assets folder on the file-system executor and starts the download with
 * itself as delegate. The success and failure callbacks post to callbackQueue, which invokes the
 * completion and then clears it. A second requestAssetPack call replaces the stored completion.
 */
package fi.selbenix.maggio.library.assetpacks

import android.util.DisplayMetrics
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.async.RunnableHandlerQueue
import fi.selbenix.common.files.SafeFileNamer
import fi.selbenix.common.interfaces.RunnableQueue
import fi.selbenix.common.richiefetch.Fetch
import fi.selbenix.common.richiefetch.download.Download
import fi.selbenix.common.utils.RichieErrorReporting
import java.io.File

internal class AssetPackRequest(
    private val manifestUrl: String,
    private val baseDir: String,
    private val fetch: Fetch,
    private val displayDpiScale: Float,
    private val drawableTargetDensity: DisplayMetrics
) : Download.DownloadDelegate {

    companion object {
        const val MAGGIO_ASSETS_DIR = "MaggioAssets"
    }

    /**
     * Folder creation and the download start run here, off the caller's thread.
     */
    private val backgroundExecutor = ExecutorPool.fsExecutor
    private var completion: ((AssetPack?, Boolean) -> Unit)? = null
    /**
     * Held only while a download is in flight; both terminal callbacks clear it.
     */
    private var download: Download? = null

    /**
     * Every completion call is posted here, whichever thread the executor or Fetch uses.
     */
    private val callbackQueue: RunnableQueue = RunnableHandlerQueue().newQueue()

    /**
     * Names the manifest file from the URL via SafeFileNamer; if no name can be made, it reports
     * an error and returns without a real path.
     */
    private fun manifestFilePath(): String {
        val manifestFilename = SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(manifestUrl)
        if (manifestFilename == null) {
            RichieErrorReporting.sendErrorReport(
                "Could not generate manifest filename",
                "Context",
                mapOf(
                    "URL" to manifestUrl
                )
            )
            return ""
        }
        return File(baseDir, manifestFilename).absolutePath
    }

    /**
     * The same URL always maps to the same "-assets" folder, so onDownloadSuccess can recompute
     * the path the download wrote into.
     */
    private fun assetsDirPath(): String =
        File(baseDir, "${SafeFileNamer.uniqueFileSystemSafePathComponentFromUrl(manifestUrl)}-assets").absolutePath

    fun requestAssetPack(completion: (AssetPack?, Boolean) -> Unit) {
        this.completion = completion

        backgroundExecutor.execute {
            val manifestFilePath = manifestFilePath()
            val assetsDirPath = assetsDirPath()
            val assetsDir = File(assetsDirPath)
            // Creation is tried only when the folder is absent; if that fails, no download starts
            // and the completion receives null and false.
            if (!assetsDir.exists() && !assetsDir.mkdirs()) {
                RichieErrorReporting.sendErrorReport(
                    "Could not create asset pack dir",
                    "Extra info",
                    mapOf(
                        "Asset dir" to assetsDir
                    )
                )
                callbackQueue.post {
                    this.completion?.invoke(null, false)
                    this.completion = null
                }
                // Leaves only the executor lambda; requestAssetPack itself has already returned.
                return@execute
            }

            // Passing this makes the delegate methods below the route by which results arrive.
            download = fetch.startDownloadingManifest(
                manifestUrl,
                manifestFilePath,
                assetsDirPath,
                this
            )
        }
    }

    override fun onDownloadSuccess(download: Download) {
        this.download = null

        // Built on the delegate thread and delivered via callbackQueue with the stored density and
        // scale.
        val assetPack = AssetPack(assetsDirPath(), drawableTargetDensity, displayDpiScale)
        callbackQueue.post {
            completion?.invoke(assetPack, true)
            this.completion = null
        }
    }

    /**
     * Progress and per-file events are ignored; only success and failure reach the completion.
     */
    override fun onDownloadProgress(download: Download, downloadedBytes: Long, totalBytes: Long) {
    }

    override fun onFileDownloadedToRelativePath(download: Download, fileRelativePath: String) {
    }

    /**
     * The exception is not passed on; callers see only null and false.
     */
    override fun onDownloadFail(download: Download, exception: Exception?) {
        this.download = null
        callbackQueue.post {
            completion?.invoke(null, false)
            this.completion = null
        }
    }
}

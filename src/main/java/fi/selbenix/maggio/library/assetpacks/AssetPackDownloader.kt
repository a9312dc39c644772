/*
 * Fetches an asset pack for a URL and installs it through AssetPackHolder, or installs noAssetPack
 * when the URL is null or blank. A Fetch instance from Provider drives an AssetPackRequest rooted
 * in the app's files directory, using the display scale and metrics. A received pack is injected
 * only after it passes a directory check, and other packs are cleaned only after that injection.
 * The caller's completion reports whether a pack was installed.
 */
package fi.selbenix.maggio.library.assetpacks

import android.content.Context
import fi.selbenix.common.Helpers
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.maggio.library.Provider
import java.io.File

internal class AssetPackDownloader {
    private val oldAssetPackCleaner = OldAssetPackCleaner()

    fun downloadAssetPack(context: Context, url: String?, completion: (Boolean) -> Unit) {
        // Null, empty and whitespace-only URLs all take the no-pack branch.
        val existingUrl = url.takeUnless { it.isNullOrBlank() }
        if (existingUrl != null) {
            Provider.fetch.get { fetch ->
                val assetPackDownloadRequest = AssetPackRequest(
                    existingUrl,
                    assetPackRootFolder(context).absolutePath,
                    fetch,
                    Helpers.getDisplayDpiScale(context),
                    context.resources.displayMetrics
                )

                // Failure, a null pack or a failed sanity check all complete with false and leave
                // AssetPackHolder untouched.
                assetPackDownloadRequest.requestAssetPack { assetPack, success ->
                    if (success && assetPack != null && sanityCheckAssetPack(existingUrl, assetPack)) {
                        AssetPackHolder.injectAssetPack(assetPack)
                        // Runs after injection, so cleaning happens only once the new pack is the
                        // injected one.
                        oldAssetPackCleaner.cleanOtherAssetPacks(assetPack)
                        completion(true)
                    } else {
                        completion(false)
                    }
                }
            }

        } else {
            // A missing URL still counts as success: callers get true with noAssetPack installed.
            AssetPackHolder.injectAssetPack(AssetPack.noAssetPack())

            completion(true)
        }
    }

    /**
     * listFiles returns null when the path is not a readable directory, which becomes -1. An empty
     * directory gives 0; both cases are reported and rejected.
     */
    private fun sanityCheckAssetPack(url: String, assetPack: AssetPack): Boolean {
        val exists = assetPack.assetsDirFile.exists()
        val assetDirFileCount = assetPack.assetsDirFile.listFiles()?.size ?: -1

        if (!exists || assetDirFileCount < 1) {
            RichieErrorReporting.sendErrorReport(
                "Invalid asset pack received",
                "Extra info",
                mapOf(
                    "URL" to url,
                    "Asset pack dir" to assetPack.assetsDir,
                    "Directory exists" to exists,
                    "Files in directory" to assetDirFileCount
                )
            )
            return false
        }

        return true
    }

    companion object {

        @JvmStatic
        fun assetPackRootFolder(context: Context): File {
            return File(context.filesDir, AssetPackRequest.MAGGIO_ASSETS_DIR)
        }
    }
}

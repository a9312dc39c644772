/*
 * Resolves files inside one asset pack directory: decoded images with a display-scale variant, raw
 * bytes, absolute paths and fonts. Image lookup starts from a "@2x"-style suffix chosen from
 * displayDpiScale. It then walks the directory for fallback names and ends at the requested name,
 * which may not exist. getDrawable checks that the result exists before decoding, and gives
 * bitmaps the target density passed in.
 */
package fi.selbenix.maggio.library.assetpacks

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import fi.selbenix.common.Helpers
import java.io.File
import kotlin.math.ceil
import org.apache.commons.io.FilenameUtils

internal class AssetPack(
        val assetsDir: String,
        private val drawableTargetDensity: DisplayMetrics,
        private val displayDpiScale: Float
) {
    /**
     * Built once from assetsDir; AssetPackDownloader reads its existence and listing to
     * sanity-check a fresh pack.
     */
    val assetsDirFile: File = File(assetsDir)

    companion object {
        fun noAssetPack() = AssetPack("", DisplayMetrics(), 0f)
    }

    /**
     * Returns null when no candidate resolved by loadImageFile exists, or when
     * Drawable.createFromPath cannot decode it. Bitmaps get the stored DisplayMetrics as target
     * density, so they are scaled for that display.
     */
    fun getDrawable(fileName: String): Drawable? {
        val drawableFile = loadImageFile(fileName)

        if (!drawableFile.exists()) {
            return null
        }

        val path = drawableFile.path

        return Drawable.createFromPath(path)?.apply {
            if (this is BitmapDrawable) {
                setTargetDensity(drawableTargetDensity)
            }
        }
    }

    fun getDataFile(fileName: String): ByteArray? {
        return getFile(fileName)?.readBytes()
    }

    fun getFilePath(fileName: String) = getFile(fileName)?.absolutePath

    /**
     * Never returns a File that did not exist at check time, so getDataFile and getFilePath also
     * yield null for missing names.
     */
    fun getFile(fileName: String): File? {
        val file = File(assetsDir, fileName)
        if (!file.exists()) {
            return null
        }

        return file
    }

    /**
     * Tries ".ttf" before ".otf" and stops at the first that exists, so "Body" with both files
     * present resolves to Body.ttf.
     */
    fun fontFile(fontName: String): File? = listOf(".ttf", ".otf").firstNotNullOfOrNull { fontFileExtension ->
        File(assetsDir, fontName + fontFileExtension)
                .takeIf(File::exists)
    }

    private fun loadImageFile(fileName: String): File {

        // ceil rounds a fractional scale up before Helpers.clamp bounds it with 1 and 3, so a
        // scale of 1.5 becomes 2. fileSuffixForDpiScale maps 1 to no suffix and any other n to
        // "@nx".
        val dpiScale = Helpers.clamp(ceil(displayDpiScale).toInt(), 1, 3)
        val fileSuffix = fileSuffixForDpiScale(dpiScale)
        val nameOnly = FilenameUtils.getBaseName(fileName)
        val baseName = FilenameUtils.removeExtension(fileName)
        val extension = FilenameUtils.getExtension(fileName)!!
        // the DPI suffix goes before the extension, if there is one
        val fileNameWithSuffix = if (!extension.isBlank()) "${baseName}${fileSuffix}.${extension}" else baseName + fileSuffix
        val file = File(assetsDir, fileNameWithSuffix)

        // first check for exact
        if (file.exists()) {
            return file
        }

        // attempt exact match by str
        val exactNameMatch = file.parentFile?.walkTopDown()?.firstOrNull { f ->
            FilenameUtils.removeExtension(f.name) == nameOnly + fileSuffix
        }
        if (exactNameMatch?.exists() == true) {
            return exactNameMatch
        }

        // Only at scale 1, where the suffix is empty, is an explicit "@1x" file tried before the
        // other fallbacks.
        if (fileSuffix == "") {
            // if we're looking for a 1x and it doesn't exist, then try an explicit @1x name
            val oneXfile = file.parentFile?.walkTopDown()?.firstOrNull { f ->
                FilenameUtils.removeExtension(f.name) == nameOnly + "@1x"
            }
            if (oneXfile?.exists() == true) {
                return oneXfile
            }
        }

        // try 3x after the check for @1x
        val threeXfile = file.parentFile?.walkTopDown()?.firstOrNull { f ->
            FilenameUtils.removeExtension(f.name) == nameOnly + "@3x"
        }
        // "@3x" is tried at every scale once the wanted suffix is missing, so a 2x display lacking
        // "@2x" gets the "@3x" image before the unsuffixed one.
        if (threeXfile?.exists() == true) {
            return threeXfile
        }

        // try finding without DPI extension afterwards
        val noDPIfile = file.parentFile?.walkTopDown()?.firstOrNull { f ->
            FilenameUtils.removeExtension(f.name) == nameOnly
        }
        // Last walk matches the bare name with no scale suffix and any extension.
        if (noDPIfile?.exists() == true) {
            return noDPIfile
        }

        // May not exist; getDrawable turns that into null.
        return File(assetsDir, fileName)
    }

    private fun fileSuffixForDpiScale(dpiScale: Int): String {
        return if (dpiScale == 1) "" else "@${dpiScale}x"
    }
}

/*
 * Turns a font name into a Typeface. Names with a "default" or "system" prefix map to built-in
 * platform faces. Any other name is loaded from a font file in the current asset pack and kept in
 * a file-level cache keyed by name, so each file is read once.
 */
@file:JvmName("TypefaceFactory")

package fi.selbenix.maggio.library.ui.view.styles

import android.graphics.Typeface

import fi.selbenix.common.Log
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder

import java.util.HashMap

private val typeFaceCache = HashMap<String, Typeface>()

private fun createTypeFace(fontName: String): Typeface {
    // Checked first so that a name already loaded does not reopen its file.
    val cached = typeFaceCache[fontName]
    if (cached != null) return cached

    AssetPackHolder.assetPack?.fontFile(fontName)?.let { file ->
        val typeface = Typeface.createFromFile(file)
        typeFaceCache[fontName] = typeface
        return typeface
    }

    // Reached when no asset pack is set or the pack has no file for the name. This result is not
    // cached, so every call repeats the lookup and the log.
    Log.error("unable to load font file with name: $fontName")

    // A missing file is logged, not thrown. The platform resolves the name with the normal style.
    return Typeface.create(fontName, Typeface.NORMAL)
}

/**
 * Names beginning with "default" or "system" use the built-in mapping. Unlisted ones, such as
 * "default-x", become Typeface.DEFAULT.
 */
private fun isDefaultFontName(fontName: String) = fontName.startsWith("default") || fontName.startsWith("system")

private fun defaultTypefaceFromName(fontName: String): Typeface =
    when (fontName) {
        "default" -> Typeface.DEFAULT
        "default-bold" -> Typeface.DEFAULT_BOLD
        "default-light" -> Typeface.create("sans-serif-light", Typeface.NORMAL)
        "default-thin" -> Typeface.create("sans-serif-thin", Typeface.NORMAL)
        "system" -> Typeface.DEFAULT
        "system-italic" -> Typeface.create("sans-serif", Typeface.ITALIC)
        "system-monospaced-digits", "default-monospaced-digits" -> Typeface.MONOSPACE
        else -> Typeface.DEFAULT
    }

fun typefaceFromName(fontName: String): Typeface {
    return if (isDefaultFontName(fontName)) {
        defaultTypefaceFromName(fontName)
    } else {
        createTypeFace(fontName)
    }
}

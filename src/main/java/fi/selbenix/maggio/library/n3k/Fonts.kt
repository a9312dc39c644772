/*
 * Turns text styles from a layout specification into a typeface plus size. Three built-in family
 * names map to platform system typefaces, and any other name is looked up in the configured
 * families. Typefaces are cached per instance in a concurrent map keyed by name, weight and style,
 * so repeated lookups reuse one Typeface object.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.Typeface
import android.os.Build
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.FontFamily
import fi.selbenix.common.appconfig.n3k.FontStyle
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.appconfig.n3k.TextStyleValue
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import java.util.concurrent.ConcurrentHashMap

data class Fonts(val families: List<FontFamily>) {
    companion object {
        fun make(spec: LayoutSpecification): Fonts {
            return Fonts(spec.fonts)
        }

        const val TEXT_SIZE_MULTIPLIER_NAME = "textSizeMultiplier"
    }

    /**
     * Keys for system fonts use "monospace" or "sans-serif" as their name, while keys for custom
     * fonts use the source file name.
     */
    private val typefaceCache = ConcurrentHashMap<TypefaceKey, Typeface>()

    fun fontDescriptor(textStyleValue: TextStyleValue, size: Double): FontDescriptor? {
        return fontDescriptor(textStyleValue.family, textStyleValue.style, textStyleValue.weight, size)
    }

    /**
     * For system families the style argument is ignored, and italic comes only from
     * "system-italic". A custom family needs a source that matches both style and weight exactly,
     * with no nearest-weight fallback, otherwise the result is null.
     */
    fun fontDescriptor(family: String, style: FontStyle, weight: Int, size: Double): FontDescriptor? {
        when (family) {
            "system" -> {
                return systemFont(Typeface.DEFAULT, Typeface.NORMAL, weight, size)
            }

            "system-monospaced-digits" -> {
                return systemFont(Typeface.MONOSPACE, Typeface.NORMAL, weight, size)
            }

            "system-italic" -> {
                return systemFont(Typeface.DEFAULT, Typeface.ITALIC, weight, size)
            }

            else -> {
                val fontFamily = families.find { it.familyName == family }
                if (fontFamily != null) {
                    val fontSource = fontFamily.sources.find { (it.style == style) && (it.weight == weight) }
                    if (fontSource != null) {
                        return FontDescriptor(
                            typeface = createTypeface(
                                TypefaceKey(
                                    name = fontSource.file,
                                    weight = fontSource.weight,
                                    style = fontSource.style
                                )
                            ), size = size
                        )
                    }
                }
                return null
            }
        }
    }

    private fun createTypeface(key: TypefaceKey): Typeface {
        // The cache is checked before the asset pack, so each file is loaded from disk at most
        // once per key.
        typefaceCache[key]?.let { return it }
        val assetPack = AssetPackHolder.assetPack
        assetPack?.fontFile(key.name)?.let { file ->
            val typeface = Typeface.createFromFile(file)
            typefaceCache[key] = typeface
            return typeface
        }
        // This fallback result is not cached, so every later call for the same key checks the
        // asset pack again and logs again.
        Log.error("unable to load font file with name: $key")
        return Typeface.create(key.name, Typeface.NORMAL)
    }

    private fun systemFont(baseTypeface: Typeface, style: Int, weight: Int, size: Double): FontDescriptor {
        return FontDescriptor(typeface = systemTypeface(baseTypeface, style, weight), size = size)
    }

    private fun systemTypeface(baseTypeface: Typeface, style: Int, weight: Int): Typeface {
        val italic = (style and Typeface.ITALIC) != 0
        // Only the italic bit of style is kept in the key, and every base typeface other than
        // MONOSPACE shares the "sans-serif" name.
        val key = TypefaceKey(name = if (baseTypeface == Typeface.MONOSPACE) "monospace" else "sans-serif", weight = weight, style = if (italic) FontStyle.ITALIC else FontStyle.NORMAL)
        typefaceCache[key]?.let { return it }
        val result = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Numeric weights are unsupported before API 28, so map the weight to bold or regular
            val bold = weight > 500
            val androidTypefaceStyle = if (italic) {
                if (bold) Typeface.BOLD_ITALIC else Typeface.ITALIC
            } else {
                if (bold) Typeface.BOLD else Typeface.NORMAL
            }
            Typeface.create(baseTypeface, androidTypefaceStyle)
        } else {
            // From API 28 the exact numeric weight and italic flag are passed straight to
            // Typeface.create.
            Typeface.create(baseTypeface, weight, italic)
        }
        typefaceCache[key] = result
        return result
    }
}

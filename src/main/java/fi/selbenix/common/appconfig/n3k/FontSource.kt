/*
 * Pairs a font file string with a style and an integer weight.
 */
package fi.selbenix.common.appconfig.n3k

data class FontSource(
    val file: String,
    val style: FontStyle,
    val weight: Int
)

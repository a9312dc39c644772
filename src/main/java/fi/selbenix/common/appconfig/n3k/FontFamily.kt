/*
 * Holds a family name string together with its list of font sources.
 */
package fi.selbenix.common.appconfig.n3k

data class FontFamily(
    val familyName: String,
    val sources: List<FontSource>
)

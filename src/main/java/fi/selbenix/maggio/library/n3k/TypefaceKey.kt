/*
 * Groups name, weight and style so equal combinations compare and hash equal.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.FontStyle

internal data class TypefaceKey(
    val name: String,
    val weight: Int,
    val style: FontStyle,
)

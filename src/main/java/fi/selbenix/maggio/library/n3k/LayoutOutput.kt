/*
 * Bundles an optional background color with nested lists of positioned list items.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.ColorGroup

data class LayoutOutput(
    val backgroundColor: ColorGroup?,
    val positionedItems: List<List<ListPositionedItem>>,
)

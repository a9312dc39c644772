/*
 * Pairs a section title item with its placed frame tree.
 */
package fi.selbenix.maggio.library.n3k

data class PositionedSectionTitle(
    val title: TitleItem,
    val positionedItem: PositionedItem,
)

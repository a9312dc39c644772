/*
 * Pairs a sized item with its grid row, start column and span, forwarding the item's flags.
 */
package fi.selbenix.maggio.library.n3k

data class ColumnPositionedItem(
    val item: SizedItem,
    val startsNewRow: Boolean,
    val column: Int,
    val columnSpan: Int,
    val row: Int,
) {
    val displayItem: DisplayItem get() = item.displayItem
    val isFirstInGroup: Boolean get() = item.isFirstInGroup
    val isInsideCarousel: Boolean get() = item.isInsideCarousel
}

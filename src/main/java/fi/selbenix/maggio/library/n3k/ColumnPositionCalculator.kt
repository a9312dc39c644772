/*
 * Assigns each sized item a grid row, a starting column and a span, for a grid of
 * screenLayouter.numberOfColumns columns. position walks the items once, in order. It keeps the
 * set of columns taken in the current row and the float side of the previous styled item.
 * startNewRow clears that set and bumps the row counter. Floated items go through pickColumn,
 * which scans left-to-right or right-to-left for a free run of columns and reports a new row when
 * none fits.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.appconfig.n3k.FloatSide
import kotlin.jvm.internal.Ref

class ColumnPositionCalculator(private val screenLayouter: ScreenLayouter) {
    private fun markColumns(usedColumns: MutableSet<Int>, column: Int, span: Int) {
        usedColumns.addAll((column until column + span))
    }

    /**
     * Returns true when columns start through start+span-1 all lie inside the grid and are free.
     * For example, with 4 columns, used {0,1} and span 2, start 2 gives true.
     */
    private fun canFitLeft(
        span: Int,
        columnCount: Int,
        usedColumns: Set<Int>,
        start: Int,
    ): Boolean = (start until (start + span)).all {
        (it < columnCount) && !usedColumns.contains(it)
    }

    /**
     * Mirrors canFitLeft but is anchored at the right end of the run, so a run that would begin
     * below column 0 fails.
     */
    private fun canFitRight(span: Int, usedColumns: Set<Int>, column: Int): Boolean =
        ((column - span + 1)..column).all {
            (it >= 0) && !usedColumns.contains(it)
        }

    private fun startNewRow(usedColumns: MutableSet<Int>, row: Ref.IntRef) {
        usedColumns.clear()
        row.element += 1
    }

    private fun pickColumn(
        usedColumns: MutableSet<Int>,
        side: FloatSide,
        columnSpan: Int,
    ): ColumnPick {
        require(columnSpan > 0)
        val numberOfColumns = screenLayouter.numberOfColumns

        return when (side) {
            FloatSide.LEFT -> {
                (0 until numberOfColumns).firstNotNullOfOrNull { i ->
                    when (canFitLeft(columnSpan, numberOfColumns, usedColumns, i)) {
                        true -> ColumnPick(index = i, newRow = false)
                        else -> null
                    }
                } ?: ColumnPick.starting
            }

            FloatSide.RIGHT -> {
                ((0 until numberOfColumns).reversed()).firstNotNullOfOrNull { i ->
                    when (canFitRight(columnSpan, usedColumns, i)) {
                        true -> {
                            // For example, with 4 columns, used {0} and span 2, i=3 checks columns
                            // 2 and 3, both free, so the item starts at 3-2+1 = 2.
                            val index = i - columnSpan + 1
                            ColumnPick(index, newRow = false)
                        }

                        else -> null
                    }
                } ?: ColumnPick.starting
            }


        }
    }

    fun position(items: List<SizedItem>): List<ColumnPositionedItem> {
        val numberOfColumns = screenLayouter.numberOfColumns

        val usedColumns = mutableSetOf<Int>()
        var side: FloatSide? = null
        val positioned = mutableListOf<ColumnPositionedItem>()

        val row = Ref.IntRef()
        // Starts at -1 so that the first startNewRow yields row 0; the IntRef lets startNewRow
        // increment it in place.
        row.element = -1

        for (sizedItem in items) {
            val displayItem = sizedItem.displayItem
            // Items that are not Styling are left out of the result and do not change side.
            val styling = displayItem as? DisplayItem.Styling ?: continue
            val columnSpan = styling.columnSpan
            val isFirstInGroup = sizedItem.isFirstInGroup
            val floatOverride = styling.float

            // Carousel items sit at column 0 with span 0 and mark no columns; only the first item
            // of a group opens a row.
            if (sizedItem.isInsideCarousel) {
                if (isFirstInGroup) {
                    startNewRow(usedColumns, row)
                }
                positioned.add(
                    ColumnPositionedItem(
                        item = sizedItem,
                        startsNewRow = isFirstInGroup,
                        column = 0,
                        columnSpan = 0,
                        row = row.element
                    )
                )
            } else if (side != null && !isFirstInGroup && columnSpan > 0) {
                // This branch is reached only when the previous styled item floated and this one
                // continues its group. If nothing fits, pickColumn returns index 0 with newRow
                // set, so the row is opened before the columns are marked. For example, with 4
                // columns and used {0,1,2,3}, a LEFT item lands on the next row at column 0.
                val floatSide = styling.float ?: FloatSide.LEFT
                // Float within the current group.
                val newCol = pickColumn(usedColumns, floatSide, columnSpan)
                if (newCol.newRow) {
                    startNewRow(usedColumns, row)
                }
                markColumns(usedColumns, newCol.index, columnSpan)
                positioned.add(
                    ColumnPositionedItem(
                        item = sizedItem,
                        startsNewRow = newCol.newRow,
                        column = newCol.index,
                        columnSpan = columnSpan,
                        row = row.element
                    )
                )
            } else if (floatOverride != null) {
                // Start a new row and float to the requested side.
                startNewRow(usedColumns, row)
                // The set was just cleared, so this falls back to index 0 only when the span
                // exceeds the column count; its newRow flag is ignored because a row is already
                // open.
                val newCol = pickColumn(usedColumns, floatOverride, columnSpan)
                markColumns(usedColumns, newCol.index, columnSpan)
                positioned.add(
                    ColumnPositionedItem(
                        item = sizedItem,
                        startsNewRow = true,
                        column = newCol.index,
                        columnSpan = columnSpan,
                        row = row.element
                    )
                )
            } else {
                // Vertically stack.
                startNewRow(usedColumns, row)
                positioned.add(
                    ColumnPositionedItem(
                        item = sizedItem,
                        startsNewRow = true,
                        column = 0,
                        columnSpan = columnSpan,
                        row = row.element
                    )
                )

                // Mark new columns as used.
                val span = when (columnSpan > 0) {
                    true -> columnSpan
                    else -> numberOfColumns
                }
                markColumns(usedColumns, column = 0, span = span)
            }

            // Records this item's float for the next iteration; null keeps the next item out of
            // the in-group float branch.
            side = styling.float
        }

        return positioned
    }
}

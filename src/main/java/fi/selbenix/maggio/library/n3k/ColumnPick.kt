/*
 * Column search result: the start column and whether a new row begins.
 */
package fi.selbenix.maggio.library.n3k

internal data class ColumnPick(
    val index: Int,
    val newRow: Boolean,
) {
    companion object {
        val starting by lazy { ColumnPick(index = 0, newRow = true) }
    }
}

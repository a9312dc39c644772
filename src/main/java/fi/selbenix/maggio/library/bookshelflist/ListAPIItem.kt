/*
 * Identifies a list item only by its string id, so data-class equality compares ids alone.
 */
package fi.selbenix.maggio.library.bookshelflist

internal data class ListAPIItem(val id: String)

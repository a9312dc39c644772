/*
 * A width and height pair of whole numbers, compared by value.
 */
package fi.selbenix.common

data class IntSize(val width: Int, val height: Int)

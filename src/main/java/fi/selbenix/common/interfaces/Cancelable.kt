/*
 * Lets an operation be canceled and report whether it was.
 */
package fi.selbenix.common.interfaces

interface Cancelable {
    fun cancel()
    val isCanceled: Boolean
}

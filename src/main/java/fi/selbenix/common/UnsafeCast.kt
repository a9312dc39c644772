/*
 * Unchecked casts: a wrong type throws only later, at first use.
 */
package fi.selbenix.common

@Suppress("UNCHECKED_CAST")
fun <T> Any?.unsafeCast(): T = this as T

@Suppress("UNCHECKED_CAST")
fun <T> Any?.safeUncheckedCast(): T? = this as T?

/*
 * Data classes for four to seven values, each with equals, hashCode, copy and componentN
 * destructuring.
 */
package fi.selbenix.common.utils

/**
 * The out type parameters let a Tuple4<Int, ...> be used as a Tuple4<Number, ...>.
 */
data class Tuple4<out A, out B, out C, out D>(val first: A, val second: B, val third: C, val fourth: D)

data class Tuple5<out A, out B, out C, out D, out E>(val first: A, val second: B, val third: C, val fourth: D, val fifth: E)

data class Tuple6<out A, out B, out C, out D, out E, out F>(
    val first: A, val second: B, val third: C, val fourth: D, val fifth: E, val sixth: F,
)

data class Tuple7<out A, out B, out C, out D, out E, out F, out G>(
    val first: A, val second: B, val third: C, val fourth: D, val fifth: E, val sixth: F, val seventh: G,
)

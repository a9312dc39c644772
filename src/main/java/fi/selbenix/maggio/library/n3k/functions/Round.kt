@file:JvmName("RoundKt")

package fi.selbenix.maggio.library.n3k.functions

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.sign

/** round(x): the nearest whole number, halves away from zero (2.5 gives 3, -2.5 gives -3). */
val roundFunc = HelperTypesKt.wrapDoubleDoubleFunc1 { x: Double -> sign(x) * floor(abs(x) + 0.5) }

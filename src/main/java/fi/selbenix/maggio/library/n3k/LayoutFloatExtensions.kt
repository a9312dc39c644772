@file:JvmName("LayoutFloatExtensionsKt")

package fi.selbenix.maggio.library.n3k

import android.content.res.Resources

/** Layout values are in points (dp); views are sized in pixels of the device's display. */
fun Double.dpToPixels(): Double = this * Resources.getSystem().displayMetrics.density

fun Double.pxToPoints(): Double = this / Resources.getSystem().displayMetrics.density

@JvmName("dpValueToPixels")
fun dpToPixels(value: Double): Double = value.dpToPixels()

@file:JvmName("LayoutFloatExtensionsKt")

package fi.selbenix.maggio.library.n3k

import android.content.res.Resources

/** Layout values are in points (dp); views are sized in pixels of the device's display. */
fun Double.dpToPixels(): Double = this * Resources.getSystem().displayMetrics.density

fun Double.pxToPoints(): Double = this / Resources.getSystem().displayMetrics.density

fun Float.pxToPoints(): Double = toDouble().pxToPoints()

@JvmName("dpValueToPixels")
fun dpToPixels(value: Double): Double = value.dpToPixels()

/** Kotlin forms of the view helpers of LayoutExtensionsKt and ViewExtensionsKt. */
fun android.view.View.setFrame(frame: LayoutRect) = LayoutExtensionsKt.setFrame(this, frame)

fun android.view.View.setFrame(x: Double, y: Double, width: Double, height: Double) = LayoutExtensionsKt.setFrame(this, x, y, width, height)

fun android.view.View.removeFromParent() = ViewExtensionsKt.removeFromParent(this)

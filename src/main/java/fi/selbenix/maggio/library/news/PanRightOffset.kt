/*
 * Same shift as PanLeftOffset, but scaled by rightPercent. For 800 and 0.5, y becomes -400.
 */
package fi.selbenix.maggio.library.news

import android.view.View

internal class PanRightOffset(
  private val totalHeight: Int,
  private val rightPercent: Float,
) : (View) -> Unit {
  override fun invoke(it: View) {
    it.y = -(totalHeight * rightPercent)
  }
}

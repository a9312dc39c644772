/*
 * Moves the view up by leftPercent of totalHeight. For 1000 and 0.25, y becomes -250.
 */
package fi.selbenix.maggio.library.news

import android.view.View

internal class PanLeftOffset(
  private val totalHeight: Int,
  private val leftPercent: Float,
) : (View) -> Unit {
  override fun invoke(it: View) {
    it.y = -(totalHeight * leftPercent)
  }
}

/*
 * Puts a view moved by either pan offset back at y zero.
 */
package fi.selbenix.maggio.library.news

import android.view.View

internal object PanReset : (View) -> Unit {
  override fun invoke(it: View) {
    it.y = 0f
  }
}

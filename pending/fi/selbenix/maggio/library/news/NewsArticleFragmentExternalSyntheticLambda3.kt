/*
 * Dispatches a view click to one of several static handlers on NewsArticleFragment or
 * PhotoGalleryFragment, chosen by the classId fixed at construction. The fragment passed in must
 * match the branch. Ids 0 to 4 cast it to NewsArticleFragment, and every other id casts it to
 * PhotoGalleryFragment, so a mismatched pair throws ClassCastException on the first click.
 */
package fi.selbenix.maggio.library.news

import android.view.View

import androidx.fragment.app.Fragment

// Routes a click to the fragment handler selected by classId.
class NewsArticleFragmentClickListener(
  val fragment: Fragment,
  val classId: Int,
) : View.OnClickListener {
  override fun onClick(view: View) {
    when (this.classId) {
      0 -> {
        val articleFragment = fragment as NewsArticleFragment
        val it = view
        NewsArticleFragment.`$r8$lambda$vgGCsD8YDiq3jEMX5DaJUaFVDuM`(articleFragment, it)
      }
      1 -> {
        val articleFragment = fragment as NewsArticleFragment
        val it = view
        NewsArticleFragment.`$r8$lambda$nhsZZ_ErwPHizH7hkXvm7xKFcLg`(articleFragment, it)
      }
      2 -> {
        val articleFragment = fragment as NewsArticleFragment
        val it = view
        NewsArticleFragment.`$r8$lambda$u1WbUXLaorSzaFgETHyiAaZ_UCM`(articleFragment, it)
      }
      3 -> {
        val articleFragment = fragment as NewsArticleFragment
        val it = view
        NewsArticleFragment.`$r8$lambda$u6CrlbMIXG_1p5yI1Mpr24dx_Uo`(articleFragment, it)
      }
      4 -> {
        val articleFragment = fragment as NewsArticleFragment
        val it = view
        NewsArticleFragment.`$r8$lambda$a4LVGmh3mMvPfKORtxirdTOJTUs`(articleFragment, it)
      }
      else -> {
        // Any id outside 0 to 4, negative ones such as -1 included, ends up here.
        val galleryFragment = fragment as PhotoGalleryFragment
        val it = view
        PhotoGalleryFragment.`$r8$lambda$bHHobZKun1VSJ8zlHjAYCzVK3x0`(galleryFragment, it)
      }
    }
  }
}

/*
 * Sizes edition cover images inside grid item bindings and requests the matching bitmap from a
 * cover provider. It also routes a download-progress update to the visible grid holder that shows
 * that edition. A progress overlay narrows from the cover's full width as the download advances,
 * and it is shown only while the edition is downloading.
 */
package fi.selbenix.maggio.library.ui.editions

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.common.IntSize
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionCoverBitmapProvider
import fi.selbenix.maggio.library.editions.EditionDownloadInformation
import fi.selbenix.maggio.library.editions.EditionDownloadState
import fi.selbenix.maggio.library.standalone.databinding.MRecyclerGridItemIssueBinding
import fi.selbenix.maggio.library.ui.editions.downloads.DownloadedEditionsAdapter
import fi.selbenix.maggio.library.ui.editions.product.EditionViewHolder

public fun configureCover(
  edition: Edition,
  binding: MRecyclerGridItemIssueBinding,
  coverProvider: EditionCoverBitmapProvider,
): Cancelable? {
  // The cover fills the item's width and keeps the edition cover's aspect ratio.
  val collectionWidth = binding.root.width
  // The multiplication comes before the integer division, which keeps precision: a 300 px item and
  // a 600x800 cover give 300 * 800 / 600 = 400. An item with no width yet gives 0 for both sides.
  val collectionHeight = collectionWidth * edition.coverSize.height / edition.coverSize.width

  // The selection overlay gets the same size as the image, so it covers the cover exactly.
  binding.mImage.layoutParams = FrameLayout.LayoutParams(collectionWidth, collectionHeight)
  binding.mSelectedIssueOverlay.layoutParams =
    FrameLayout.LayoutParams(collectionWidth, collectionHeight)
  // The cover is what a reader taps, so it is named by its edition, as the latest editions' are.
  binding.mImage.contentDescription = edition.title

  // The provider's result is returned to the caller unchanged; the callback only sets whatever
  // bitmap it receives.
  return coverProvider.coverBitmapForEdition(edition, IntSize(collectionWidth, collectionHeight)) { bitmap, error ->
    binding.mImage.setImageBitmap(bitmap)
  }
}

public fun configureCoverWithoutResizing(
  edition: Edition,
  binding: MRecyclerGridItemIssueBinding,
  coverProvider: EditionCoverBitmapProvider,
): Cancelable {
  // The requested bitmap fills the item's width and keeps the edition cover's aspect ratio.
  val collectionWidth = binding.root.width
  val collectionHeight = collectionWidth * edition.coverSize.height / edition.coverSize.width

  // Unlike configureCover, neither view's layout params change; only the requested bitmap size
  // follows the item width.
  return coverProvider.coverBitmapForEdition(edition, IntSize(collectionWidth, collectionHeight)) { bitmap, error ->
    binding.mImage.setImageBitmap(bitmap)
  }
}

public fun RecyclerView.updateDownloadInformation(
  info: EditionDownloadInformation,
) {
  val recyclerView = this
  val lm = recyclerView.layoutManager ?: return
  // Any other layout manager, or none at all, makes this call do nothing.
  if (lm !is GridLayoutManager) return

  // Only positions currently on screen are searched, so an edition scrolled out of view gets no
  // update here.
  val minPos = lm.findFirstVisibleItemPosition()
  val maxPos = lm.findLastVisibleItemPosition()

  for (i in minPos..maxPos) {
    // Only visible holders are updated, and only the first one showing this edition: a product
    // grid's holder or a downloads grid's holder.
    when (val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)) {
      is EditionViewHolder -> if (viewHolder.edition?.id == info.edition.id) {
        viewHolder.updateDownloadInformation(info)
        return
      }
      is DownloadedEditionsAdapter.EditionViewHolder -> if (viewHolder.edition?.id == info.edition.id) {
        viewHolder.updateDownloadInformation(info)
        return
      }
    }
  }
}

public fun updateDownloadProgressView(
  cover: View,
  loadingProgressView: View,
  downloadInformation: EditionDownloadInformation,
) {
  if (downloadInformation.state == EditionDownloadState.DOWNLOADING) {
    loadingProgressView.visibility = View.VISIBLE
  } else {
    loadingProgressView.visibility = View.GONE
  }
  var progress = downloadInformation.progress
  if (progress < 0) {
    progress = 0f
  }

  val layoutParams = loadingProgressView.layoutParams
  // The overlay covers the part not yet downloaded: a 200 px cover at progress 0.25 gives 200 - 50
  // = 150 px, and a negative progress clamped to 0 gives the full width.
  val newWidth = cover.width - (cover.width * progress).toInt()
  // Skipping an unchanged width avoids a needless layout pass on each progress tick.
  if (newWidth == layoutParams.width) {
    return
  }
  layoutParams.width = newWidth
  // The height always follows the cover's current height.
  layoutParams.height = cover.height
  loadingProgressView.requestLayout()
}

/*
 * Binds one edition grid cell: it stores the edition, then on a later UI pass loads the cover,
 * sets the title and shows download progress if given, and emits the edition into a shared flow
 * when the image is tapped. The stored edition lets that deferred work notice that the holder was
 * rebound or recycled in the meantime. recycle clears it, cancels the cover load and blanks the
 * image and progress view.
 */
package fi.selbenix.maggio.library.ui.editions.product

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.common.Scopes
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionCoverBitmapProvider
import fi.selbenix.maggio.library.editions.EditionDownloadInformation
import fi.selbenix.maggio.library.standalone.databinding.MRecyclerGridItemIssueBinding
import fi.selbenix.maggio.library.ui.editions.configureCover
import fi.selbenix.maggio.library.ui.editions.updateDownloadProgressView
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

public class EditionViewHolder(
    private val binding: MRecyclerGridItemIssueBinding,
    private val coverProvider: EditionCoverBitmapProvider,
    private val mutableEditionTappedFlow: MutableSharedFlow<Edition>,
) : RecyclerView.ViewHolder(binding.root) {

    public var edition: Edition? = null

    private var loadCoverCancelable: Cancelable? = null

    public fun bind(edition: Edition, downloadInformation: EditionDownloadInformation?) {
        this.edition = edition
        binding.root.post {
            // The posted block runs later. If bind ran again or recycle cleared the field, the
            // captured edition is stale and the block does nothing.
            if (this@EditionViewHolder.edition !== edition) return@post
            // Cancels an earlier cover load so that its result cannot land on this reused view.
            loadCoverCancelable?.cancel()
            loadCoverCancelable = configureCover(edition = edition, binding = binding, coverProvider = coverProvider)
            binding.mName.text = edition.title
            binding.root.requestLayout()

            downloadInformation?.let { updateDownloadInformation(it) }
        }

        binding.mImage.setOnClickListener {
            Scopes.main.launch {
                mutableEditionTappedFlow.emit(edition)
            }
        }
    }

    public fun recycle() {
        edition = null
        loadCoverCancelable?.cancel()
        binding.mImage.setImageBitmap(null)
        binding.mIssueLoadingProgress.visibility = View.GONE
    }

    public fun updateDownloadInformation(downloadInformation: EditionDownloadInformation) {
        updateDownloadProgressView(binding.mImage, binding.mIssueLoadingProgress, downloadInformation)
    }
}

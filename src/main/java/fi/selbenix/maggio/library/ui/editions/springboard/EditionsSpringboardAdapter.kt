/*
 * Shows a flat list of editions as grid cells whose caption follows springboardConfig.issueTitle,
 * and reports cover taps through productTappedFlow. Every position uses one layout and reports the
 * PRODUCT view type. Each holder keeps the handle of its cover load so that rebinding or recycling
 * cancels the earlier load before the cell shows another edition.
 */
package fi.selbenix.maggio.library.ui.editions.springboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.common.Scopes
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionCoverBitmapProvider
import fi.selbenix.maggio.library.model.SpringboardConfig
import fi.selbenix.maggio.library.model.SpringboardConfig.IssueTitle
import fi.selbenix.maggio.library.standalone.databinding.MRecyclerGridItemIssueBinding
import fi.selbenix.maggio.library.ui.editions.configureCover

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class EditionsSpringboardAdapter(
    context: Context,
    private val coverProvider: EditionCoverBitmapProvider,
    private val editions: List<Edition>,
    private val springboardConfig: SpringboardConfig,
) : RecyclerView.Adapter<EditionsSpringboardAdapter.SpringboardItemHolder>() {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Internal so code in the same module can emit into it; with no replay, a tap emitted while
     * nobody collects productTappedFlow is lost.
     */
    internal val mutableProductTappedFlow = MutableSharedFlow<Edition>()
    val productTappedFlow = mutableProductTappedFlow.asSharedFlow()

    override fun onBindViewHolder(holder: SpringboardItemHolder, position: Int) {
        val edition = editions[position]
        holder.bindEdition(edition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpringboardItemHolder {
        val binding = MRecyclerGridItemIssueBinding.inflate(layoutInflater, parent, false)
        return SpringboardItemHolder(binding)
    }

    override fun onViewRecycled(holder: SpringboardItemHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    override fun getItemCount(): Int = editions.size

    /**
     * The single view type is PRODUCT for every position; the editorial adapter throws if asked to
     * create this type.
     */
    override fun getItemViewType(position: Int): Int = EditionsSpringboardFragmentViewType.PRODUCT.ordinal

    inner class SpringboardItemHolder(private val binding: MRecyclerGridItemIssueBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Replaced on every bind and cancelled by the next bind and by recycle.
         */
        private var loadCoverCancelable: Cancelable? = null

        fun bindEdition(edition: Edition) {
            // Cover and caption are applied in a posted runnable that runs after this call
            // returns, while the click listener below is set at once.
            binding.root.post {
                // Cancelling the previous bind's load keeps an older cover from landing over this
                // edition's one.
                loadCoverCancelable?.cancel()
                loadCoverCancelable = configureCover(edition, binding, coverProvider)

                when (springboardConfig.issueTitle) {
                    IssueTitle.PRODUCT -> {
                        binding.mInfoArea.visibility = View.VISIBLE
                        binding.mName.text = edition.productName
                    }
                    IssueTitle.TITLE -> {
                        binding.mInfoArea.visibility = View.VISIBLE
                        binding.mName.text = edition.title
                    }
                    // recycle makes the area visible again, so a cell reused after NONE starts
                    // from the default.
                    IssueTitle.NONE -> binding.mInfoArea.visibility = View.GONE
                }
                // Changing the info area's visibility and text can change the cell's measured
                // size.
                binding.root.requestLayout()
            }

            binding.mImage.setOnClickListener {
                // emit is a suspending call, so it is launched in a coroutine from the click
                // callback; the captured edition is the one from this bind.
                Scopes.main.launch {
                    mutableProductTappedFlow.emit(edition)
                }
            }
        }

        fun recycle() {
            loadCoverCancelable?.cancel()
            // Clearing the bitmap keeps a reused cell from showing the previous cover while its
            // next load runs.
            binding.mImage.setImageBitmap(null)
            binding.mInfoArea.visibility = View.VISIBLE
        }
    }
}
